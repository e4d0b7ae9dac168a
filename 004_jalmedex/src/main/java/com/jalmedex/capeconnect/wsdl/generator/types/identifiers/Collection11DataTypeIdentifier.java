/*
 * Configures CollectionDataTypeIdentifier with the List and Collection interfaces of the
 * com.sun.java.util.collections package, which are loaded by name.
 */
package com.jalmedex.capeconnect.wsdl.generator.types.identifiers;

/**
 * Collection11DataTypeIdentifier identifies Java classes which represent
 * instances of the com.sun.java.util.collections List and Collection types.
 */
public class Collection11DataTypeIdentifier extends CollectionDataTypeIdentifier
{
    static Class listClass;
    static Class collectionClass;
    
    public Collection11DataTypeIdentifier()
    {
        // Each class is resolved on the first construction and cached statically. If the package
        // is absent, construction fails with NoClassDefFoundError.
        super( listClass != null ? listClass : 
            (listClass = classForName("com.sun.java.util.collections.List")),
               collectionClass != null ? collectionClass : 
            (collectionClass = classForName("com.sun.java.util.collections.Collection")));
    }
    

    static Class classForName(String s) { 
        try { 
            return Class.forName(s);
        } catch (ClassNotFoundException e) { 
            throw new NoClassDefFoundError(e.getMessage());
        }
    }    
}
