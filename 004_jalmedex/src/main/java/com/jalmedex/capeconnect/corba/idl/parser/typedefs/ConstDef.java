/*
 * Pairs a constant's declared type with its ConstValue, both null until assigned. This field named
 * type is a TypeSpecDef, not the int type code on TypeSpecDef.
 */
package com.jalmedex.capeconnect.corba.idl.parser.typedefs;

import com.jalmedex.capeconnect.corba.idl.parser.common.ConstValue;

//------------------------------------------------------------------------------
public class ConstDef
    extends Def
//------------------------------------------------------------------------------
{
    public TypeSpecDef type = null;
    public ConstValue value = null;

    public ConstDef()
    {
        super("<const>");
    }

    public void accept(DefVisitor tv)
        throws DefVisitorException
    {
        tv.visitConstDef(this);
    }
}
