package com.jalmedex.capeconnect.wsdl.generator.types.identifiers;

/**
 * Map11DataTypeIdentifier identifies Java classes which represent
 * instances of a com.sun.java.util.collections Map, using
 * com.sun.java.util.collections.Map$Entry as the entry type.
 */
public class Map11DataTypeIdentifier extends MapDataTypeIdentifier
{
    static Class mapClass;
    static Class entryClass;
    
    public Map11DataTypeIdentifier() {
        // "Map$Entry" is the binary name of the nested Entry type, which is the form Class.forName
        // requires. Both classes are cached on first construction.
        super( mapClass != null ? mapClass : 
            (mapClass = classForName("com.sun.java.util.collections.Map")),
            entryClass != null ? entryClass :
            (entryClass = classForName("com.sun.java.util.collections.Map$Entry")));
    }

    static Class classForName(String s) { 
        try { 
            return Class.forName(s);
        } catch (ClassNotFoundException e) { 
            throw new NoClassDefFoundError(e.getMessage());
        }
    }    
}
