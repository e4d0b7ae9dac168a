package com.jalmedex.capeconnect.wsdl.generator.types.identifiers;

/**
 * Maps implementations of java.util.List to the "List" type.
 */
public class ListDataTypeIdentifier
    extends CollectionDataTypeIdentifier
{
    public ListDataTypeIdentifier()
    {
        super(java.util.List.class);
    }
}
