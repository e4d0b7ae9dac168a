package com.jalmedex.capeconnect.wsdl.generator.types.identifiers;

/**
 * Maps implementations of java.util.Set to the "Set" type.
 */
public class SetDataTypeIdentifier
    extends CollectionDataTypeIdentifier
{
    public SetDataTypeIdentifier()
    {
        super(java.util.Set.class);
    }
}
