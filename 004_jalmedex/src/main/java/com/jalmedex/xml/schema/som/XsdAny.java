/*
 * Represents an element wildcard whose namespace constraints and processContents value come from
 * WildcardDecl. Its parent must be able to hold any-lists, and refChanged always throws a
 * SchemaValidityException, so this wildcard can never take a reference.
 */
package com.jalmedex.xml.schema.som;

import com.jalmedex.xml.schema.SchemaValidityException;

public class XsdAny extends WildcardDecl {

    protected XsdAny(Schema schema, Capabilities.AnyListCapable parent) {
        // The parent must also be a SchemaDeclBase, or this cast throws ClassCastException.
        super(schema,(SchemaDeclBase)parent);
    }

    protected XsdAny(Schema schema, Capabilities.AnyListCapable parent, int minOccurs, int maxOccurs) throws SchemaValidityException {
        super(schema,(SchemaDeclBase)parent,minOccurs,maxOccurs);
    }

    public void refChanged() throws SchemaValidityException {
        // a wildcard can not carry a reference
        throw new SchemaValidityException(resources.msg("xml.schema.som.any.ref"));
    }

    public int getTypeIndex() {
        return 23;
    }

}
