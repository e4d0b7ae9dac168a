/*
 * Carries only a name inherited from Def, defaulting to "<declarator>" until renamed. TypeDef
 * reads and writes its name through this object.
 */
package com.jalmedex.capeconnect.corba.idl.parser.typedefs;

//------------------------------------------------------------------------------
public class DeclaratorDef 
    extends Def
//------------------------------------------------------------------------------
{
    public DeclaratorDef()
    {
        this("<declarator>");
    }

    public DeclaratorDef(String s)
    {
        super(s);
    }

    public void accept(DefVisitor tv)
        throws DefVisitorException
    {
        tv.visitDeclaratorDef(this);
    }
}
