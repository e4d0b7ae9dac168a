package com.jalmedex.serialization.schema;

import javax.xml.namespace.QName;

/**
 * Base for schema types that carry an attribute set.
 */
public abstract class SchemaAttributedType extends SchemaType {

    public SchemaAttributedType(SchemaRegistry schemaRegistry, QName name)
            throws SchemaException {
        super(schemaRegistry, name);
    }

    
    /**
     * Get the attributes for this complex type.
     *  
     */
    public SchemaAttributes getAttributes() {
        // lazy creation of a new SchemaAttributes object, replacing the shared
        // empty instance on first access
        if (attributes == SchemaAttributes.EMPTY_ATTRIBUTES)
            attributes = new SchemaAttributes(getSchemaRegistry());

        // Never returns the shared empty instance, so callers may add to the result.
        return attributes;
    }

    public void setAttributes(SchemaAttributes attributes) { // do not allow attributes to be set to null
        // Null resets to the shared empty instance, which getAttributes replaces on first access.
        this.attributes = (null == attributes) ? SchemaAttributes.EMPTY_ATTRIBUTES : attributes;
    }

    SchemaAttributes attributes = SchemaAttributes.EMPTY_ATTRIBUTES;
}
