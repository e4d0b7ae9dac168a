/*
 * Represents the attribute wildcard. It shares all namespace and processContents handling with
 * WildcardDecl, accepts any SchemaDeclBase as its parent, and rejects references by always
 * throwing from refChanged.
 */
package com.jalmedex.xml.schema.som;

import com.jalmedex.xml.schema.SchemaValidityException;

/**
 * Bindings for the anyAttribute wildcard attribute specification.
 */
public class XsdAnyAttribute extends WildcardDecl {

    protected XsdAnyAttribute(Schema schema, SchemaDeclBase parent) {
        super(schema,parent);
    }

    protected XsdAnyAttribute(Schema schema, SchemaDeclBase parent, int minOccurs, int maxOccurs) throws SchemaValidityException {
        // Setting the bounds through WildcardDecl can throw SchemaValidityException, unlike the
        // two-argument form.
        super(schema,parent,minOccurs,maxOccurs);
    }

    public void refChanged() throws SchemaValidityException {
        // a wildcard can not carry a reference
        throw new SchemaValidityException(resources.msg("xml.schema.som.anyattr.ref"));
    }

    public int getTypeIndex() {
        return 2;
    }

}
