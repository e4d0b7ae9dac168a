package com.jalmedex.capeconnect.wsdl.generate.corba.types;

/**
 * Holds a namespace prefix and a local name; the reference is the two joined together.
 */
class TypeInfo {
    
    /** Namespace prefix of the type, either xsd: or xsd1: */
    private String identifier;

    /**
     * Designates the actual name of the type.. could be a standard library 
     * type, e.g. string, or a top level type, e.g. Person.  
     */
    private String name;   
    
    public TypeInfo(String id, String name) {
        this.identifier = id;
        this.name = name;
    }
        
    /**
     * A name without a prefix defaults to "xsd1:", so "Person" gives the reference "xsd1:Person".
     * A null type throws NullPointerException.
     */
    public TypeInfo(String type) {
        if (type.startsWith("xsd:")) {
            this.name = type.substring("xsd:".length());
            this.identifier = "xsd:";
        } else if (type.startsWith("xsd1:")) {
            this.name = type.substring("xsd1:".length());
            this.identifier = "xsd1:";
        } else  {
            this.name = type;
            this.identifier = "xsd1:";
        }        
    }
    
    /**
     * @return Returns the identifier.
     */
    public String getIdentifier() {
        return identifier;
    }

    /**
     * @return Returns the name.
     */
    public String getName() {
        return name;
    }
        
    /**
     * @param name The name to set.
     */
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * Renames the given type from <name> to ArrayOf<name>, the name used
     * for array types.
     * @param typeInfo the type to rename
     */
    public static void setArrayTypeFromTypeRef(TypeInfo typeInfo) {
        // This mutates the argument. Repeated calls nest, so "int" becomes "ArrayOfint" and then
        // "ArrayOfArrayOfint".
        typeInfo.setName(getArrayTypeFromType(typeInfo));
    }

    public static String getArrayTypeFromType(TypeInfo typeInfo) {
        StringBuffer strBuf = new StringBuffer();     
        strBuf.append("ArrayOf").append(typeInfo.getName());
        return strBuf.toString();
    }
    
    public static String getArrayRefFromType(TypeInfo typeInfo) {
        // Always "xsd1:", as in newArrayType, e.g. xsd: with int gives "xsd1:ArrayOfint".
        return "xsd1:" + getArrayTypeFromType(typeInfo);
    }
    
    public static TypeInfo newArrayType(TypeInfo elementType) {
        // Always uses "xsd1:", even for an xsd: element, so xsd:int gives "xsd1:ArrayOfint".
        return new TypeInfo("xsd1:", getArrayTypeFromType(elementType));
    }
    
    public String getReference() {
        return identifier + name ;
    }
    
}
