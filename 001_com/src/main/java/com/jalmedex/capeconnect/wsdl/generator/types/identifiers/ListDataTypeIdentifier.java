package com.jalmedex.capeconnect.wsdl.generator.types.identifiers;

/**
 * Maps implementations of java.util.List to the "List" type.
 */
public class ListDataTypeIdentifier
    extends CollectionDataTypeIdentifier
{
    static Class cachedListClass;

    public ListDataTypeIdentifier()
    {
        super((cachedListClass == null) ? (cachedListClass = classForName("java.util.List")) : cachedListClass);
    }
}
