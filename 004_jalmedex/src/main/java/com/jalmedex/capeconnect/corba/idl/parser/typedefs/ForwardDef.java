/*
 * Holds only a placeholder name. It extends Def rather than TypeSpecDef, so it has no type code.
 */
package com.jalmedex.capeconnect.corba.idl.parser.typedefs;

//------------------------------------------------------------------------------
public class ForwardDef
    extends Def
//------------------------------------------------------------------------------
{
    public ForwardDef()
    {
        super("<forward>");
    }

    public void accept(DefVisitor tv)
        throws DefVisitorException
    {
        tv.visitForwardDef(this);
    }
}
