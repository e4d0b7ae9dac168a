/*
 * Maps XML Schema type references to Java class names written as JVM descriptors, and builds array
 * descriptors from them. Each leading "ArrayOf" in a type name adds one dimension. Names with no
 * schema match take the caller's prefix.
 */
package com.jalmedex.capeconnect.wsdl.generate.corba.types;

import java.util.HashMap;
import java.util.Map;

public class CorbaTypeMap {
    
    /**
     * Keys are full references such as "xsd:int". Values end in ";" so they can follow "[L"
     * directly.
     */
    private static final Map schemaTypeMap;
    
    
    static {
        schemaTypeMap = new HashMap();        
        final String XSD = "xsd:";
        schemaTypeMap.put(XSD+"boolean", "java.lang.Boolean;"); 
        schemaTypeMap.put(XSD+"byte", "java.lang.Byte;"); 
        schemaTypeMap.put(XSD+"string", "java.lang.String;");
        schemaTypeMap.put(XSD+"short", "java.lang.Short;");
        schemaTypeMap.put(XSD+"int", "java.lang.Integer;");
        schemaTypeMap.put(XSD+"long", "java.lang.Long;");
        schemaTypeMap.put(XSD+"float", "java.lang.Float;");
        schemaTypeMap.put(XSD+"double", "java.lang.Double;");
        schemaTypeMap.put(XSD+"anyType", "org.omg.CORBA.Any;");
    }

    private static final String ARRAY_SIG1 = "[L";
    private static final String ARRAY_SIG = "[";    
    private static final String ARRAY_MARKER = "ArrayOf";
    private static final int ARRAY_MARKER_LENGTH = ARRAY_MARKER.length();
    
    public static String mapXsdTypeToClass(TypeInfo typeInfo) {
        String result = null;
        if (typeInfo != null) {
            // Only references starting "xsd:" can match, so "xsd1:" types give null.
            result = (String)schemaTypeMap.get(typeInfo.getReference());
        }        
        return result;
    }
    
    public static String getJavaArrayType(TypeInfo typeInfo, String prefix) {
        StringBuffer strBuf = new StringBuffer();
        String javaType = null;
        int start = 0;
        int index = 0;        
        javaType = CorbaTypeMap.mapXsdTypeToClass(typeInfo);    
        if (javaType == null) { //Arrays only or unknown
            String typeName = typeInfo.getName();
            //Test for multi dimensional arrays
            while ((index = typeName.indexOf(ARRAY_MARKER,start)) == start) {
                strBuf.append(ARRAY_SIG);
                start += ARRAY_MARKER_LENGTH;
            }
            javaType = mapXsdTypeToClass(new TypeInfo("xsd:", typeName.substring(start)));
            if (javaType == null) { //Not a native datatype so it should be in this prefix
                // The prefix is joined with no separator: prefix "a.b." with "Person" gives
                // "a.b.Person;".
                javaType = prefix+typeName.substring(start)+";";
            }
        }
        // Adds one more level for the array itself. So "ArrayOfArrayOfint" yields
        // "[[[Ljava.lang.Integer;", and plain xsd:int yields "[Ljava.lang.Integer;".
        strBuf.append(ARRAY_SIG1);
        strBuf.append(javaType);
        return strBuf.toString();
    }
}
