/*
 * Represents a CORBA IDL base type, or an IDL string or wstring, as a data type named after its
 * XML Schema counterpart. The static getBaseType chooses the name from the parsed TypeSpecDef. It
 * looks up most primitives in xsdBasicMap and uses fixed names for void, any, object reference and
 * long double. After the superclass is built, the constructor sorts the type into built-in or
 * CORBA standard, and isBuiltIn and isCCStandardCorbaType report that result.
 */
package com.jalmedex.capeconnect.wsdl.generator.types.impl;

import com.jalmedex.capeconnect.corba.idl.parser.typedefs.BaseTypeDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.Def;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.TypeSpecDef;

import java.util.HashMap;
import java.util.Map;

public class CorbaBaseType  extends CorbaDataType
{
    /**
     * Starts true, so every type that is not reclassified reports built-in, including strings and
     * void.
     */
    private boolean _isBuiltIn = true;
    private boolean _isStandardType = false;

    /**
     * Keys match the IDL type cases, and values are XML Schema built-in names. Char and wchar
     * share one value, and string and wstring share "string". The map is filled once in the static
     * block and read only by getBaseType.
     */
    private static final Map xsdBasicMap = new HashMap();

    static
    {
        xsdBasicMap.put("BOOLEAN", "boolean");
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
    }


    public CorbaBaseType(TypeSpecDef cls, String targetNamespace)
    {
        // The name is computed by a static method because no instance fields can be used before
        // the superclass constructor returns.
        super(targetNamespace, getBaseType(cls), cls, null, true, false);
        // The field initializers for the two flags run after super() returns and before this line.
        // The check must therefore come here, since any value set during the superclass
        // constructor would be overwritten by those initializers.
        checkForBuiltInAndStandardTypes(cls);
    }

    public boolean isBuiltIn()
    {
        return _isBuiltIn;
    }

    public boolean isCCStandardCorbaType()
    {
        return _isStandardType;
    }



    /**
     * This only ever clears the built-in flag and sets the standard flag; it never restores them.
     * Any def whose type is not BASETYPE stays built-in.
     */
    public void checkForBuiltInAndStandardTypes(TypeSpecDef tsDef)
    {
    	if (tsDef.type == TypeSpecDef.BASETYPE)
        {
        	// The cast relies on every def with type BASETYPE being a BaseTypeDef.
        	int type = ((BaseTypeDef)tsDef).baseType;

        	// char, wchar, any and object reference are standard types, not built-ins
        	if (type == BaseTypeDef.CHAR ||
                type == BaseTypeDef.WCHAR ||
                type == BaseTypeDef.ANY ||
                type == BaseTypeDef.OBJECT)
            {
                _isBuiltIn = false;
                _isStandardType = true;
            }
        }
    }

    /**
     * Throws ClassCastException when def is not a TypeSpecDef. For BASETYPE, the baseType picks the
     * name; for example, SIGNEDLONG gives "int". Other codes give "Unknown", except LONGDOUBLE,
     * which gives "Unsupported".
     */
    private static String getBaseType(Def def)
    {
        String type = null;
        // Only the tag on the TypeSpecDef is examined. A def that is neither BASETYPE nor STRING
        // nor WSTRING leaves type null, so the name passed to the superclass is null.
        TypeSpecDef tSpec = ( TypeSpecDef ) def;

        if (tSpec.type == TypeSpecDef.BASETYPE)
        {
            // Each case looks up the map key with the same spelling as its constant. For example,
            // UNSIGNEDLONG reads key "UNSIGNEDLONG" and gives "unsignedInt".
            switch ( ((BaseTypeDef)def).baseType )
            {
                case BaseTypeDef.VOID:
                                            type = "void";
                                            break;

                case BaseTypeDef.SIGNEDSHORT:
                                            type = (String) xsdBasicMap.get("SIGNEDSHORT");
                                            break;

                case BaseTypeDef.SIGNEDLONG:
                                            type = (String) xsdBasicMap.get("SIGNEDLONG");
                                            break;

                case BaseTypeDef.SIGNEDLONGLONG:
                                            type = (String) xsdBasicMap.get("SIGNEDLONGLONG");
                                            break;

                case BaseTypeDef.UNSIGNEDSHORT:
                                            type = (String) xsdBasicMap.get("UNSIGNEDSHORT");
                                            break;

                case BaseTypeDef.UNSIGNEDLONG:
                                            type = (String) xsdBasicMap.get("UNSIGNEDLONG");
                                            break;

                case BaseTypeDef.UNSIGNEDLONGLONG:
                                            type = (String) xsdBasicMap.get("UNSIGNEDLONGLONG");
                                            break;

                case BaseTypeDef.CHAR
                                            : type = (String) xsdBasicMap.get("CHAR");
                                            break;

                case BaseTypeDef.WCHAR
                                            : type = (String) xsdBasicMap.get("WCHAR");
                                            break;

                case BaseTypeDef.FLOAT:
                                            type = (String) xsdBasicMap.get("FLOAT");
                                            break;

                case BaseTypeDef.DOUBLE:
                                            type = (String) xsdBasicMap.get("DOUBLE");
                                            break;

                case BaseTypeDef.LONGDOUBLE
                                            : type = "Unsupported";
                                            break;

                case BaseTypeDef.OCTET
                                            : type = (String) xsdBasicMap.get("OCTET");
                                            break;

                // Any and object reference get fixed names outside the map. Together with char and
                // wchar, these are the codes the constructor marks as standard rather than
                // built-in.
                case BaseTypeDef.ANY
                                            : type = "CORBA.Any";
                                            break;

                case BaseTypeDef.BOOLEAN
                                            : type = (String) xsdBasicMap.get("BOOLEAN");
                                            break;

                case BaseTypeDef.OBJECT
                                            : type = "ObjectReference";
                                            break;

                default
                                            : type = "Unknown";
            }
        }
        else if(tSpec.type == TypeSpecDef.STRING)
            type = (String) xsdBasicMap.get("STRING");
        else if(tSpec.type == TypeSpecDef.WSTRING)
            type = (String) xsdBasicMap.get("WSTRING");
        return type;
    }
}
