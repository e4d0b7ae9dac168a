/*
 * Holds a type reference as a namespace prefix plus a local name, and getReference joins them into
 * the key CorbaTypeMap looks up in its schema maps. The static helpers make array types by putting
 * "ArrayOf" before the element name, the marker CorbaTypeMap strips in a loop to count array
 * dimensions.
 */
package com.jalmedex.capeconnect.wsdl.generator.corba.types;

/**
 * This class is for referencing a user-defined type or a primitive (+string) type
 **/
class TypeInfo
{
    private String identifier;
    private String name;

    public TypeInfo(String id, String name)
    {
        identifier = id;
        this.name = name;
    }

    /**
     * Splits a prefixed reference, and any other or missing prefix is taken as "xsd1:", so "Foo"
     * becomes "xsd1:" plus "Foo"; a null type throws NullPointerException.
     */
    public TypeInfo (String type)
    {
        if (type.startsWith("xsd:"))
        {
            name = type.substring("xsd:".length());
            identifier = "xsd:";
        }
        else if (type.startsWith("xsd1:"))
        {
            name = type.substring("xsd1:".length());
            identifier = "xsd1:";
        }
        else if (type.startsWith("cc-corba:"))
        {
            name = type.substring("cc-corba:".length());
            identifier = "cc-corba:";
        }
        else
        {
            name = type;
            identifier = "xsd1:";
        }
    }

    public String getIdentifier()
    {
        return identifier;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Changes the given object in place, so calling it twice gives "ArrayOfArrayOfint".
     */
    public static void setArrayTypeFromTypeRef(TypeInfo typeInfo)
    {
        typeInfo.setName("ArrayOf" + typeInfo.getName());
    }

    public static String getArrayTypeFromType(TypeInfo typeInfo)
    {
        return ("ArrayOf" + typeInfo.getName());
    }

    public static String getArrayRefFromType(TypeInfo typeInfo)
    {
        // Uses "xsd1:" whatever the element's identifier, e.g. "xsd1:ArrayOfint", matching
        // newArrayType.
        return ("xsd1:" + getArrayTypeFromType(typeInfo));
    }

    public static TypeInfo newArrayType(TypeInfo elementType)
    {
        return new TypeInfo("xsd1:", getArrayTypeFromType(elementType));
    }

    /**
     * The prefix goes before the marker, so "My" with "int" gives "MyArrayOfint", which
     * CorbaTypeMap's loop leaves whole because it matches only at index 0.
     */
    public static TypeInfo newArrayType (TypeInfo elementType, String namePrefix)
    {
        return new TypeInfo("xsd1:", namePrefix + getArrayTypeFromType(elementType));
    }
    public String getReference()
    {
        return identifier + name;
    }

    public String toString()
    {
        return identifier + name;
    }

}
