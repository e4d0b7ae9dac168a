/*
 * Pairs a type with a declarator in two public fields, both null until assigned, and routes the
 * node to visitElementSpecDef.
 */
package com.jalmedex.capeconnect.corba.idl.parser.typedefs;

//------------------------------------------------------------------------------
public class ElementSpecDef
    extends Def
//------------------------------------------------------------------------------
{
    public TypeSpecDef _typeSpec = null;
    public DeclaratorDef _declarator = null;

    public ElementSpecDef()
    {
        super("<elementspec>");
    }

    public void accept(DefVisitor tv)
        throws DefVisitorException
    {
        tv.visitElementSpecDef(this);
    }
}
