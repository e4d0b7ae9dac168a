package com.jalmedex.capeconnect.soap.proxy;

import com.jalmedex.xml.schema.types.SchemaTypeRegistry;

/**
 * Registers schema type mappings for dynamic Soap proxies.
 */
public class SoapProxyFactory {
    //*************************************************************************
    //
    // Fields
    //
    //*************************************************************************
    private static final SchemaTypeRegistry typeRegistry = SchemaTypeRegistry.getInstance();
    
    //*************************************************************************
    //
    // Methods
    //
    //*************************************************************************
    /**
     * Map a type URI and String to a Java class
     *
     * @param typeURI type URI
     * @param typeName schema type name
     * @param className class name to map to
     */
    public static void $_mapType(String typeURI, String typeName, String className) {
        // The registry is a single shared instance, so a mapping applies to every proxy in the
        // process.
        typeRegistry.addSchemaTypeMapping(typeURI, typeName, className);
    }


    /**
     * Map a list of types in a single call.
     */
    public static void $_mapTypeList(String typeURI, String[][] typeList) {
        // Each row needs at least two entries: the schema type name at [0] and the class name at
        // [1]. Extra entries are ignored; a null list throws NullPointerException.
        for (int i=0; i<typeList.length; i++) {
            $_mapType(typeURI, typeList[i][0], typeList[i][1]);
        }
    }
}
