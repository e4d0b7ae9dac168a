/*
 * Wraps one primitive type as an int code in baseType, under the fixed TypeSpecDef code BASETYPE.
 * The no-argument constructor leaves the code as this class's UNKNOWN.
 */
package com.jalmedex.capeconnect.corba.idl.parser.typedefs;

//------------------------------------------------------------------------------
public class BaseTypeDef
    extends TypeSpecDef
//------------------------------------------------------------------------------
{
    /**
     * This UNKNOWN (-1) hides TypeSpecDef.UNKNOWN (0) inside this class, so baseType and type use
     * separate code sets. The numbering has gaps, so compare against the named constants rather
     * than assuming a contiguous range.
     */
    public static final int UNKNOWN = -1;
    public static final int VOID = 0;
    public static final int SIGNEDSHORT = 1;
    public static final int SIGNEDLONG = 2;
    public static final int SIGNEDLONGLONG = 3;
    public static final int UNSIGNEDSHORT = 4;
    public static final int UNSIGNEDLONG = 5;
    public static final int UNSIGNEDLONGLONG = 6;
    public static final int CHAR = 7;
    public static final int WCHAR = 9;
    public static final int FLOAT = 11;
    public static final int DOUBLE = 12;
    public static final int LONGDOUBLE = 13;
    public static final int OCTET = 14;
    public static final int ANY = 15;
    public static final int BOOLEAN = 16;
    public static final int OBJECT = 17;

    public int baseType;

    public BaseTypeDef()
    {
        this(UNKNOWN);
    }

    /**
     * Stores t without checking it against the constants above.
     */
    public BaseTypeDef(int t)
    {
        super("<basetype>");
        type = BASETYPE;
        baseType = t;
    }

    public void accept(DefVisitor tv)
        throws DefVisitorException
    {
        tv.visitBaseTypeDef(this);
    }
}
