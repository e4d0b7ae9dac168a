/*
 * Represents a CORBA IDL base or string type from the IDL parser as a data type whose schema name
 * is the matching XML Schema type name. The static getBaseType computes that name from the
 * parser's type codes before the parent constructor runs, using xsdBasicMap for primitive names.
 * The constructor then reclassifies char, wchar, any and object reference as standard CORBA types
 * instead of built-ins. Exactly one of the two flags is true after construction, so
 * CorbaDataType.isDefined is true for every instance.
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
     * These defaults describe a plain built-in; checkForBuiltInAndStandardTypes may flip both.
     */
    private boolean _isBuiltIn = true;
    private boolean _isStandardType = false;

    /**
     * Keys are the IDL type names used in getBaseType and values are schema type names; for
     * example, both STRING and WSTRING become string.
     */
    private static final Map xsdBasicMap = new HashMap();

    static
    {
        xsdBasicMap.put("BOOLEAN", "boolean");
        // CHAR and WCHAR both map to the capitalised name Char, unlike the lower-case names used
        // for the other entries.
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
        // The schema name must come from a static helper, because nothing on this instance can be
        // used before super returns. The type is nillable, has no super type and is passed
        // isInterface false.
        super(targetNamespace, getBaseType(cls), cls, null, true, false);
        // Runs after super so that it can overwrite the default flag values.
        checkForBuiltInAndStandardTypes(cls);
    }

    public boolean isBuiltIn()
    {
        return _isBuiltIn;
    }

    /**
     * Overrides the parent's isInterface-based answer with the flag computed from the base-type
     * code.
     */
    public boolean isCCStandardCorbaType()
    {
        return _isStandardType;
    }



    /**
     * Can only move a type from built-in to standard, never back, so calling it again with another
     * definition never restores the built-in flag.
     */
    public void checkForBuiltInAndStandardTypes(TypeSpecDef tsDef)
    {
    	// A type code of 1 marks a BaseTypeDef, the only kind whose baseType is examined; every
    	// other code keeps the built-in default.
    	if (tsDef.type == 1)
        {
        	int type = ((BaseTypeDef)tsDef).baseType;

        	// char, wchar, any and object reference are standard types, not built-ins
        	if (type == 7 ||
                type == 9 ||
                type == 15 ||
                type == 17)
            {
                _isBuiltIn = false;
                _isStandardType = true;
            }
        }
    }

    /**
     * Casts def to TypeSpecDef unconditionally, so any other kind of Def throws
     * ClassCastException.
     */
    private static String getBaseType(Def def)
    {
        String type = null;
        TypeSpecDef tSpec = ( TypeSpecDef ) def;

        // Type codes other than 1, 3 and 4 match no branch and leave the schema name null.
        if (tSpec.type == 1)
        {
            // For example, baseType 2 looks up SIGNEDLONG and yields int; codes with no case, such
            // as 8 or 10, yield Unknown.
            switch ( ((BaseTypeDef)def).baseType )
            {
                case 0:
                                            // void is returned literally rather than taken from
                                            // xsdBasicMap.
                                            type = "void";
                                            break;

                case 1:
                                            type = (String) xsdBasicMap.get("SIGNEDSHORT");
                                            break;

                case 2:
                                            type = (String) xsdBasicMap.get("SIGNEDLONG");
                                            break;

                case 3:
                                            type = (String) xsdBasicMap.get("SIGNEDLONGLONG");
                                            break;

                case 4:
                                            type = (String) xsdBasicMap.get("UNSIGNEDSHORT");
                                            break;

                case 5:
                                            type = (String) xsdBasicMap.get("UNSIGNEDLONG");
                                            break;

                case 6:
                                            type = (String) xsdBasicMap.get("UNSIGNEDLONGLONG");
                                            break;

                case 7
                                            : type = (String) xsdBasicMap.get("CHAR");
                                            break;

                case 9
                                            : type = (String) xsdBasicMap.get("WCHAR");
                                            break;

                case 11:
                                            type = (String) xsdBasicMap.get("FLOAT");
                                            break;

                case 12:
                                            type = (String) xsdBasicMap.get("DOUBLE");
                                            break;

                // This code gets the name Unsupported rather than a schema type.
                case 13
                                            : type = "Unsupported";
                                            break;

                case 14
                                            : type = (String) xsdBasicMap.get("OCTET");
                                            break;

                // Any and object reference get non-schema names and are flagged as standard CORBA
                // types by checkForBuiltInAndStandardTypes.
                case 15
                                            : type = "CORBA.Any";
                                            break;

                case 16
                                            : type = (String) xsdBasicMap.get("BOOLEAN");
                                            break;

                case 17
                                            : type = "ObjectReference";
                                            break;

                default
                                            : type = "Unknown";
            }
        }
        else if(tSpec.type == 3)
            type = (String) xsdBasicMap.get("STRING");
        else if(tSpec.type == 4)
            type = (String) xsdBasicMap.get("WSTRING");
        return type;
    }
}
