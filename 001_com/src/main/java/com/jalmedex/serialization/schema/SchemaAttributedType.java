package com.jalmedex.serialization.schema;

import javax.xml.namespace.QName;

public abstract class SchemaAttributedType extends SchemaType {
    /**
     * This is a shared read-only sentinel, so types without attributes allocate nothing.
     */
    private SchemaAttributes attributes = SchemaAttributes.EMPTY_ATTRIBUTES;

    public SchemaAttributedType(SchemaRegistry registry, QName typeName) {        
        super(registry, typeName);
    }

    /* ---------------------------------------------------------------
     *  public API
     * ---------------------------------------------------------------
     */

    public SchemaAttributes getAttributes() {
        // Identity check. The first call replaces the sentinel with a fresh mutable set so callers
        // can add to it, which means even a getter call allocates.
        if (attributes == SchemaAttributes.EMPTY_ATTRIBUTES)
        {
            attributes = new SchemaAttributes(getSchemaRegistry());     
        }
        return attributes;
    }

    /** Sets all the attributes for this element.
     *
     * @param attribs the complete set of attributes for this element,
     * or null for none.
     */
    public void setAttributes(SchemaAttributes attribs) {
        // null resets to the shared empty sentinel.
        attributes = (attribs != null ? attribs : SchemaAttributes.EMPTY_ATTRIBUTES);
    }

}
