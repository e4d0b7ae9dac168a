package com.jalmedex.capeconnect.wsdl.generator.types.identifiers;

/**
 * Maps implementations of java.util.Set to the "Set" type.
 */
public class SetDataTypeIdentifier
    extends CollectionDataTypeIdentifier
{
    static Class cachedSetClass;

    public SetDataTypeIdentifier()
    {
        super((cachedSetClass == null) ? (cachedSetClass = classForName("java.util.Set")) : cachedSetClass);
    }
}
