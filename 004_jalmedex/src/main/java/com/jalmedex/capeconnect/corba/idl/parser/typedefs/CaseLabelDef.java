/*
 * Wraps a single ConstValue in its own node through the public value field, which is null until
 * assigned, and routes it to visitCaseLabelDef.
 */
package com.jalmedex.capeconnect.corba.idl.parser.typedefs;

import com.jalmedex.capeconnect.corba.idl.parser.common.ConstValue;

//------------------------------------------------------------------------------
public class CaseLabelDef
    extends Def
//------------------------------------------------------------------------------
{
    public ConstValue value = null;

    public CaseLabelDef()
    {
        super("<case label>");
    }

    public void accept(DefVisitor tv)
        throws DefVisitorException
    {
        tv.visitCaseLabelDef(this);
    }
}
