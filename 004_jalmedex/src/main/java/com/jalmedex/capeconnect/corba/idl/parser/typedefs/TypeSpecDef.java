/*
 * Base for the type nodes. It adds an int type code that each subclass shown sets in its
 * constructor, so a new ArrayDef has type ARRAY (11). A plain TypeSpecDef keeps UNKNOWN (0).
 */
package com.jalmedex.capeconnect.corba.idl.parser.typedefs;

//------------------------------------------------------------------------------
public class TypeSpecDef
    extends Def
//------------------------------------------------------------------------------
{
    public static final int UNKNOWN = 0;
    public static final int BASETYPE = 1;
    public static final int SEQUENCE = 2;
    public static final int STRING = 3;
    public static final int WSTRING = 4;
    public static final int FIXEDPT = 5;
    public static final int SCOPEDNAME = 6;
    public static final int STRUCT = 7;
    public static final int UNION = 8;
    public static final int ENUM = 9;
    public static final int TYPEDEF = 10;
    public static final int ARRAY = 11;
    public static final int ENUMERATOR = 12;
    public static final int EXCEPTION = 13;

    /**
     * Public and mutable, so code can switch on it as well as dispatching through a visitor.
     * Nothing checks that it agrees with the node's class.
     */
    public int type = UNKNOWN;

    public TypeSpecDef()
    {
        this("<typespec>");
    }

    public TypeSpecDef(String s)
    {
        super(s);
    }

    public void accept(DefVisitor tv)
        throws DefVisitorException
    {
        tv.visitTypeSpecDef(this);
    }
}
