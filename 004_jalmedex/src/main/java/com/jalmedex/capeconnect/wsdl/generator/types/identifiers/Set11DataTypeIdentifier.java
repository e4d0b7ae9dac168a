/*
 * Identifies classes of the com.sun.java.util.collections Set type by handing that Set class to
 * CollectionDataTypeIdentifier. The class is resolved by name once and cached in a static field,
 * and if it cannot be loaded, construction fails with NoClassDefFoundError.
 */
package com.jalmedex.capeconnect.wsdl.generator.types.identifiers;

public class Set11DataTypeIdentifier
    extends CollectionDataTypeIdentifier
{
    static Class cachedSetClass;

    public Set11DataTypeIdentifier() {
        super((cachedSetClass == null) ? (cachedSetClass = classForName("com.sun.java.util.collections.Set")) : cachedSetClass);
    }

    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
