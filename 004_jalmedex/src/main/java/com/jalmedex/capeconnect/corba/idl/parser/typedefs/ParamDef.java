/*
 * Describes one parameter: its type and a direction code. The direction starts as UNKNOWN until
 * direction(int) sets it.
 */
package com.jalmedex.capeconnect.corba.idl.parser.typedefs;

//------------------------------------------------------------------------------
public class ParamDef
    extends Def
//------------------------------------------------------------------------------
{
    /**
     * This UNKNOWN (-1) matches BaseTypeDef's value but differs from TypeSpecDef.UNKNOWN (0), so
     * direction codes should not be compared against type codes.
     */
    public static final int UNKNOWN = -1;
    public static final int IN = 0;
    public static final int OUT = 1;
    public static final int INOUT = 2;

    public int _direction = UNKNOWN;
    public TypeSpecDef _typeSpec = null;

    public ParamDef()
    {
        super("<param>");
    }

    public void typeSpec(TypeSpecDef tsd)
    {
        _typeSpec = tsd;
    }

    public TypeSpecDef typeSpec()
    {
        return _typeSpec;
    }

    /**
     * Stores any int without checking it against IN, OUT or INOUT.
     */
    public void direction(int d)
    {
        _direction = d;
    }

    public int direction()
    {
        return _direction;
    }

    public void accept(DefVisitor tv)
        throws DefVisitorException
    {
        tv.visitParamDef(this);
    }
}
