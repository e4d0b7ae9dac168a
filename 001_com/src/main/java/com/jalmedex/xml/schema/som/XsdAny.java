/*
 * Concrete wildcard for element content, created under an AnyListCapable parent. It inherits all
 * namespace and processContents handling from WildcardDecl and adds only a reference guard, its
 * type index and visitor dispatch.
 */
package com.jalmedex.xml.schema.som;

import com.jalmedex.resource.ResourceKey;
import com.jalmedex.utils.BasicLocation;
import com.jalmedex.xml.schema.SchemaConstants;
import com.jalmedex.xml.schema.SchemaValidityException;

public class XsdAny extends WildcardDecl {

    protected XsdAny(
            Schema owningSchema,
            Capabilities.AnyListCapable parent) {
        // The parent must also be a SchemaDeclBase, or the cast throws ClassCastException.
        super(owningSchema, (SchemaDeclBase)parent);
    }


    protected XsdAny(
            Schema owningSchema,
            Capabilities.AnyListCapable parent,
            int minOccurs,
            int maxOccurs) throws SchemaValidityException {
        super(owningSchema, (SchemaDeclBase)parent, minOccurs, maxOccurs);
    }


    /**
     * Always throws, because a wildcard never carries a ref.
     */
    public void refChanged() throws SchemaValidityException {
        throw new SchemaValidityException(
            new ResourceKey("xml.schema.som.any.ref"),
            new BasicLocation(getLocation())
        );
    }

    public int getTypeIndex() {
        return SchemaConstants.INDEX_ANY;
    }


    public void accept(XsdVisitor visitor) throws SchemaValidityException {
        visitor.visitXsdAny(this);
    }


}
