package com.jalmedex.capeconnect.wsdl.generator.corba.types;

import com.jalmedex.capeconnect.corba.idl.parser.common.SymTab;
import com.jalmedex.capeconnect.corba.idl.parser.common.Symbol;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.ArrayDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.BaseTypeDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.Def;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.SequenceDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.TypeDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.TypeSpecDef;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps schema and IDL types to the Java class names used by generated CORBA code.
 */
public class CorbaTypeMap 
{
    /**
     * Keys are prefixed schema references such as "xsd:int"; values are class names ending in ';'
     * so they can follow "[L" directly, e.g. "[L" + "java.lang.Integer;".
     */
    private static final Map schemaTypeMap = new HashMap();
    /**
     * Values are JVM array class names, e.g. "xsd:int" maps to "[I", so primitive element types
     * give primitive arrays.
     */
    private static final Map schemaArrayTypeMap = new HashMap();

    static final private String ARRAY_SIG1 = "[L";
    static final private String ARRAY_SIG = "[";
    /**
     * Each leading "ArrayOf" in a type name counts as one array dimension.
     */
    static final private String ARRAY_MARKER = "ArrayOf";
    static final private int ARRAY_MARKER_LENGTH = ARRAY_MARKER.length();
    static final private String ARRAY_END = ";";
    /**
     * Used to tell whether a built descriptor already ends with ';', so it is not added twice.
     */
    static final private char ARRAY_END_CHAR = ';';
    
    private static final Map xsdBasicMap = new HashMap();

    static 
    {
        /*
         * default mapping
         */
        xsdBasicMap.put("BOOLEAN", "boolean");
        // These values carry no prefix; filterPrimitiveToSchemaBasic adds "cc-corba:" for "Char"
        // and "xsd:" for the rest, so these names must match the keys below.
        xsdBasicMap.put("CHAR", "Char");
        xsdBasicMap.put("WCHAR", "Char");
        xsdBasicMap.put("DOUBLE", "double");
        xsdBasicMap.put("FLOAT", "float");
        xsdBasicMap.put("OCTET", "unsignedByte");
        xsdBasicMap.put("SIGNEDLONG", "int");
        xsdBasicMap.put("SIGNEDLONGLONG", "long");
        xsdBasicMap.put("SIGNEDSHORT", "short");
        xsdBasicMap.put("STRING", "string");
        xsdBasicMap.put("WSTRING", "string");
        xsdBasicMap.put("UNSIGNEDSHORT", "unsignedShort");
        xsdBasicMap.put("UNSIGNEDLONG", "unsignedInt");
        xsdBasicMap.put("UNSIGNEDLONGLONG", "unsignedLong");

		final String XSD = "xsd:";
		final String CHAR =  "cc-corba:Char"; 
		final String CORBA_OBJECT =  "cc-corba:ObjectReference"; 
		final String ANY =  "cc-corba:CORBA.Any"; 

		 // The trailing ';' is part of each value and is relied on by getJavaType when it decides
		 // whether to close the descriptor.
		 schemaTypeMap.put(XSD + "boolean", "java.lang.Boolean;");
		 schemaTypeMap.put(XSD + "byte", "java.lang.Byte;");
		 schemaTypeMap.put(XSD + "unsignedByte", "java.lang.Byte;");
		 schemaTypeMap.put(XSD + "string", "java.lang.String;");
		 schemaTypeMap.put(XSD + "short", "java.lang.Short;");
		 schemaTypeMap.put(XSD + "unsignedShort", "java.lang.Short;");
		 schemaTypeMap.put(XSD + "int", "java.lang.Integer;");
		 schemaTypeMap.put(XSD + "unsignedInt", "java.lang.Integer;");
		 schemaTypeMap.put(XSD + "long", "java.lang.Long;");
		 schemaTypeMap.put(XSD + "unsignedLong", "java.lang.Long;");
		 schemaTypeMap.put(XSD + "float", "java.lang.Float;");
		 schemaTypeMap.put(XSD + "double", "java.lang.Double;");
		 schemaTypeMap.put(ANY, "org.omg.CORBA.Any;");
		 schemaTypeMap.put(CHAR, "java.lang.Character;");
		 schemaTypeMap.put(CORBA_OBJECT, "org.omg.CORBA.Object;");

		 // The unsigned types reuse the array class of the signed type of the same width, e.g.
		 // "xsd:unsignedInt" gives "[I".
		 schemaArrayTypeMap.put(XSD + "boolean", boolean[].class.getName());
		 schemaArrayTypeMap.put(XSD + "byte", byte[].class.getName());
		 schemaArrayTypeMap.put(XSD + "unsignedByte", byte[].class.getName());
		 schemaArrayTypeMap.put(XSD + "string", "[Ljava.lang.String;");
		 schemaArrayTypeMap.put(XSD + "short", short[].class.getName());
		 schemaArrayTypeMap.put(XSD + "unsignedShort", short[].class.getName());
		 schemaArrayTypeMap.put(XSD + "int", int[].class.getName());
		 schemaArrayTypeMap.put(XSD + "unsignedInt", int[].class.getName());
		 schemaArrayTypeMap.put(XSD + "long", long[].class.getName());
		 schemaArrayTypeMap.put(XSD + "unsignedLong", long[].class.getName());
		 schemaArrayTypeMap.put(XSD + "float", float[].class.getName());
		 schemaArrayTypeMap.put(XSD + "double", double[].class.getName());
		 schemaArrayTypeMap.put(ANY,   "[Lorg.omg.CORBA.Any;");
		 schemaArrayTypeMap.put(CHAR,   char[].class.getName());
		 schemaArrayTypeMap.put(CORBA_OBJECT,   "[Lorg.omg.CORBA.Object;");
    }
    
    /**
     * Returns string containing java type mapped to Xsd Type
     *
     * @param typeInfo the Schema type to lookup for the mapped java type
     * @return the mapped java class name, or null if there is none
     */
    public static String mapXsdTypeToClass(TypeInfo typeInfo)
    {
        String result = null;
        if (typeInfo != null)
            result = (String) schemaTypeMap.get(typeInfo.getReference());
        
        return(result);
    }

    /**
     * Returns string containing java type mapped to Xsd Type
     *
     * @param typeInfo the Schema type reference to lookup for the mapped java type
     * @return the mapped java class name, or null if there is none
     */
    public static String mapXsdTypeToClass(String typeInfo)
    {
        String result = null;
        if (typeInfo != null)
            result = (String) schemaTypeMap.get(typeInfo);
        
        return(result);
    }

    /**
     * Returns string containing java array type mapped to Xsd Type
     *
     * @param typeInfo the Schema type to lookup for the mapped java type
     * @return the mapped java array class name, or null if there is none
     */
    public static String mapXsdTypeToArray(TypeInfo typeInfo)
    {
        String result = null;
        if (typeInfo != null)
            result = (String) schemaArrayTypeMap.get(typeInfo.getReference());
        
        return(result);
    }
    
    /**
     * Returns string containing java Array type for corresponding typeinfo
     *
     * @param typeInfo the Schema type to lookup for the mapped java type
     * @param prefix a package prefix to be prepended to user-defined types
     * @param table  the symbol table
     * @param classFinder resolves IDL names to generated class names
     * @return String containing java Array type for corresponding typeinfo
     */
    public static String getJavaArrayType(TypeInfo typeInfo, String prefix, SymTab table, CorbaClassNameFinder classFinder)
    {
        // A primitive array name such as "[I" wins; only unmapped types fall back to a descriptor
        // built by getJavaType.
        String javaType = mapXsdTypeToArray(typeInfo);

        if (javaType == null)
        {
            javaType = getJavaType(typeInfo, prefix, table, classFinder, false);
        }

        return javaType;
    }

    /**
     * Returns string containing the java element type for corresponding typeinfo
     *
     * @param typeInfo the Schema type to lookup for the mapped java type
     * @param prefix a package prefix to be prepended to user-defined types
     * @param table  the symbol table
     * @param classFinder resolves IDL names to generated class names
     * @return String containing the java element type for corresponding typeinfo
     */
    public static String getJavaArray(TypeInfo typeInfo, String prefix, SymTab table, CorbaClassNameFinder classFinder)
    {
        // typeInfo must not be null from here on, because getName is called on it when the lookup
        // misses.
        String javaType = mapXsdTypeToClass(typeInfo);

        if (javaType == null)
        {
            StringBuffer strBuf = new StringBuffer();
            int start = 0;
            int index = 0;

            String typeName = typeInfo.getName();
            Symbol sym = table.searchScopes(typeName);

            if (sym != null)
            {
                boolean nested = isNestedType(sym);
                typeName = classFinder.getClassName(typeName, nested, false);
            }

            // Each match moves start past one marker, e.g. "ArrayOfArrayOfint" leaves "int" for
            // the lookup below.
            while ((index = typeName.indexOf(ARRAY_MARKER, start)) == start)
            {
                start += ARRAY_MARKER_LENGTH;
            }
            javaType = mapXsdTypeToClass(new TypeInfo("xsd:", typeName.substring(start)));

            if (javaType == null)
            {
                javaType = prefix + typeName.substring(start);
            }

            strBuf.append(javaType);
        }

        return javaType;
    }

    /**
     * Builds a JVM-style array descriptor; with getBaseType set it returns only the resolved
     * element name, which the sequence and array branches rely on when they recurse.
     */
    private static String getJavaType(TypeInfo typeInfo, String prefix, SymTab table, CorbaClassNameFinder classFinder, boolean getBaseType)
    {
        String javaType = null;
        StringBuffer strBuf = new StringBuffer();

        int start = 0;
        int index = 0;
        int dimension = 0;

        String typeName = typeInfo.getName();
        // The symbol table uses slash-separated scopes, so "M.S" is looked up as "/M/S".
        Symbol sym = table.searchScopes("/" + typeName.replace('.', '/'));

        if (sym != null)
        {
            boolean nested = isNestedType(sym);

            Def defn = sym.defn;
            boolean isTypeDef = false;

            // follow typedef chains down to the underlying type
            while ( TypeDef.class.isAssignableFrom(defn.getClass()))
            {
                isTypeDef = true;

                defn = ((TypeDef)defn).typeSpec();

                typeName = defn.name();

                if ( typeName.equals("<sequence>"))
                {
                    defn = ((SequenceDef)defn)._typeSpec;

                    typeName = getJavaType(getTypeInfo(defn, table), prefix, table, classFinder, true);
                    dimension++;
                }
                else if ( typeName.equals("<array>"))
                {
                    defn = ((ArrayDef)defn)._typeSpec;

                    typeName = getJavaType(getTypeInfo(defn, table), prefix, table, classFinder, true);
                    dimension++;
                }
                else if ( typeName.equals("<string>"))
                {
                    typeName = "java.lang.String";
                }
                else if ( typeName.equals("<basetype>"))
                {
                    // Returns a name with a trailing ';', e.g. "java.lang.Integer;" for an IDL
                    // long.
                    typeName = mapXsdTypeToClass(filterPrimitiveToSchemaBasic(defn));
                }
                else
                {
                    typeName = classFinder.getClassName(typeName, nested, false);
                }
            }

            // Symbols that are not typedefs, such as structs, resolve directly through
            // classFinder.
            if (!isTypeDef)
            {
                typeName =classFinder.getClassName(typeName, nested, false);
            }
        }

        if (getBaseType)
        {
            return typeName;
        }

        while ((index = typeName.indexOf(ARRAY_MARKER, start)) == start)
        {
            strBuf.append(ARRAY_SIG);
            start += ARRAY_MARKER_LENGTH;
        }
        javaType = mapXsdTypeToClass(new TypeInfo("xsd:", typeName.substring(start)));

        if (javaType == null)
        {
            // Unmapped user-defined names get the package prefix and no ';', which is appended below.
            javaType = isMappedJavaName(typeName) ? typeName : prefix + typeName.substring(start);
        }

        for(int i = 0; i < dimension; i++)
        {
            strBuf.append(ARRAY_SIG);
        }

        // For example "ArrayOfint" with no symbol gives "[" + "[L" + "java.lang.Integer;" =
        // "[[Ljava.lang.Integer;".
        strBuf.append(ARRAY_SIG1);
        
        strBuf.append(javaType);

        // determine if array
        if ( strBuf.charAt(strBuf.length() -1 ) != ARRAY_END_CHAR && mapXsdTypeToArray(typeInfo) == null )
        {
            strBuf.append(ARRAY_END);
        }

        return strBuf.toString();
    }

    /**
     * True for a JDK class name already taken from schemaTypeMap, with or without its ';'.
     */
    private static boolean isMappedJavaName(String name)
    {
        return schemaTypeMap.containsValue(name) || schemaTypeMap.containsValue(name + ARRAY_END);
    }

    public static boolean isNestedType(Symbol sym)
    {
        // Top-level symbols, with no enclosing scope or an unnamed one, are not nested; an
        // enclosing symbol of type 4 also counts as not nested.
        if (sym._enclosing == null || sym._enclosing.name().equals(""))
            return false;
        else
        {
            SymTab enc = sym._enclosing;
            String parentScope = enc.name();
            // The enclosing scope is assumed to find its own symbol; a null result would throw.
            Symbol parentsym = enc.searchScopes(parentScope);

            if (parentsym.type == Symbol.MODULE)
                return false;
            else
                return true;
        }
    }

    /**
     * tSpec must be a TypeSpecDef. Typedef resolution is tried first, and only if it returns null
     * do the type-code branches apply.
     */
    private static TypeInfo getTypeInfo(Def tSpec, SymTab table)
    {
        TypeSpecDef typeSpec = (TypeSpecDef) tSpec;

        TypeInfo typeInfo = getTypeDefTypeInfo(typeSpec, table);

        if (typeInfo != null)
        {
            return typeInfo;
        }
        else if (typeSpec.type == TypeSpecDef.BASETYPE)
        {
            return new TypeInfo(filterPrimitiveToSchemaBasic(typeSpec));
        }
        else if (typeSpec.type == TypeSpecDef.STRING || typeSpec.type == TypeSpecDef.WSTRING)
        { // this type reference is really a string

            return new TypeInfo("xsd:", "string");
        }
        else {

            if (typeSpec.type == TypeSpecDef.SCOPEDNAME)
            {
                String theType = typeSpec.name();
                // The named symbol is assumed to exist; a failed lookup throws here.
                Symbol sym = table.searchScopes(theType);

                if (sym.type == Symbol.INTERFACE)
                {
                    return new TypeInfo("cc-corba:", "ObjectReference");
                }
            }

            String name = getFQN(typeSpec);
            // Needed to strip off the module for the typespecDef name
            name = name.substring(name.indexOf('/') + 1);
            name = name.replace('/', '.');
            return new TypeInfo("xsd1:", name);
        }
    }

    /**
     * Definitions with no enclosing scope return their bare name; otherwise "/M/S" becomes "M.S".
     */
    public static String getFQN(Def definition)
    {
        if (definition.enclosedBy() == null)
        {
            return definition.name();
        }

        String name = definition.enclosedBy().fullyQualifiedName(definition.name());

        if (name.charAt(0) == '/')
        {
            name = name.substring(1);
        }
        return name.replace('/', '.');
    }

    /**
     * "void", "Unsupported" and "Unknown" also get "xsd:", and no schemaTypeMap key matches them,
     * so class lookups on them return null.
     */
    private static String filterPrimitiveToSchemaBasic(Def primitiveDef)
    {
        String type = getBaseType(primitiveDef);

        if (type.equals("ObjectReference")
            || type.equals("CORBA.Any")
            || type.equals("Char"))
        {
            return "cc-corba:" + type;
        }
        else
        {
            return "xsd:" + type;
        }
    }

    /**
     * def must be a BaseTypeDef. Codes not listed here, such as 8 and 10, give "Unknown".
     */
    private static String getBaseType(Def def)
    {
        String type = null;
        switch (((BaseTypeDef) def).baseType)
        {
            case BaseTypeDef.SIGNEDSHORT : // short
                type = (String) xsdBasicMap.get("SIGNEDSHORT");
                break;
            case BaseTypeDef.SIGNEDLONG : // long
                type = (String) xsdBasicMap.get("SIGNEDLONG");
                break;
            case BaseTypeDef.SIGNEDLONGLONG : // long long
                type = (String) xsdBasicMap.get("SIGNEDLONGLONG");
                break;
            case BaseTypeDef.UNSIGNEDSHORT : // unsigned short
                type = (String) xsdBasicMap.get("UNSIGNEDSHORT");
                break;
            case BaseTypeDef.UNSIGNEDLONG : // unsigned long
                type = (String) xsdBasicMap.get("UNSIGNEDLONG");
                break;
            case BaseTypeDef.UNSIGNEDLONGLONG : // unsigned long long
                type = (String) xsdBasicMap.get("UNSIGNEDLONGLONG");
                break;
            case BaseTypeDef.FLOAT : // float
                type = (String) xsdBasicMap.get("FLOAT");
                break;
            case BaseTypeDef.DOUBLE : // double
                type = (String) xsdBasicMap.get("DOUBLE");
                break;
            case BaseTypeDef.LONGDOUBLE : // long double
                type = "Unsupported";
                break;
            case BaseTypeDef.CHAR : // char
                type = (String) xsdBasicMap.get("CHAR");
                break;
            case BaseTypeDef.WCHAR : // wchar
                type = (String) xsdBasicMap.get("WCHAR");
                break;
            case BaseTypeDef.BOOLEAN : // boolean
                type = (String) xsdBasicMap.get("BOOLEAN");
                break;
            case BaseTypeDef.OCTET : // octet
                type = (String) xsdBasicMap.get("OCTET");
                break;
            case BaseTypeDef.VOID : // void
                type = "void";
                break;
            case BaseTypeDef.OBJECT : // object reference
                type = "ObjectReference";
                break;
            case BaseTypeDef.ANY : // any
                type = "CORBA.Any";
                break;
            default :
                type = "Unknown";
        }

        return type;
    }

    /**
     * Returns null unless typeDef is of type 6 and names a symbol whose definition class has
     * exactly this name and whose target type is 1, 3 or 4. getTypeInfo and this method can call
     * each other along a typedef chain.
     */
    static TypeInfo getTypeDefTypeInfo(TypeSpecDef typeDef, SymTab table)
    {
        TypeInfo argType = null;

        if (typeDef.type == TypeSpecDef.SCOPEDNAME)
        {
            Symbol type;
            Def theType;

            type = table.searchScopes(typeDef.name());
            if (type != null)
            {
                theType = type.defn;

                if (theType.getClass().getName().equals(TypeDef.class.getName()))
                {
                    TypeDef def = (TypeDef) theType;
                    TypeSpecDef tsDef = def.typeSpec();
    
                    int finalType = tsDef.type;
                    if (finalType == TypeSpecDef.BASETYPE || finalType == TypeSpecDef.STRING || finalType == TypeSpecDef.WSTRING)
                    {
                        argType = getTypeInfo(tsDef, table);
                    }
                }
            }
        }
        return argType;
    }

}
