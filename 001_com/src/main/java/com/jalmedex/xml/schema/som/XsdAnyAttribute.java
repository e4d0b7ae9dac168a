/*
 * Attribute wildcard variant of WildcardDecl. It mirrors the element wildcard, differing only in
 * the accepted parent type, error key, type index and visitor callback.
 */
package com.jalmedex.xml.schema.som;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;

public class XsdAnyAttribute extends WildcardDecl {
    /**
     * Any SchemaDeclBase is accepted as parent; no capability cast is applied.
     */
    protected XsdAnyAttribute(
            Schema owningSchema,
            SchemaDeclBase parent) {
        super(owningSchema, parent);
    }


    protected XsdAnyAttribute(
            Schema owningSchema,
            SchemaDeclBase parent,
            int minOccurs,
            int maxOccurs) throws SchemaValidityException {
        super(owningSchema, parent, minOccurs, maxOccurs);
    }


    /**
     * Always throws, since an attribute wildcard cannot be a reference.
     */
    public void refChanged() throws SchemaValidityException {
        throw new SchemaValidityException(
            new ResourceKey("xml.schema.som.anyattr.ref"),
            new BasicLocation(getLocation())
        );
    }


    public int getTypeIndex() {
        return SchemaConstants.INDEX_ANYATTRIBUTE;
    }


    public void accept(XsdVisitor visitor) throws SchemaValidityException {
        visitor.visitXsdAnyAttribute(this);
    }
}
