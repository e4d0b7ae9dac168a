/*
 * Configures CollectionDataTypeIdentifier with only the List interface of
 * com.sun.java.util.collections, resolved by name.
 */
package com.jalmedex.capeconnect.wsdl.generator.types.identifiers;

/**
 * List11DataTypeIdentifier identifies Java classes which represent
 * instances of a com.sun.java.util.collections List.
 */
public class List11DataTypeIdentifier extends CollectionDataTypeIdentifier
{
    static Class listClass;

    public List11DataTypeIdentifier()
    {
        // The class is resolved on the first construction and cached statically. A missing class
        // makes construction fail with NoClassDefFoundError.
        super( listClass != null ? listClass : 
            (listClass = classForName("com.sun.java.util.collections.List")));
    }
    

    static Class classForName(String s) { 
        try { 
            return Class.forName(s);
        } catch (ClassNotFoundException e) { 
            throw new NoClassDefFoundError(e.getMessage());
        }
    }    
}
