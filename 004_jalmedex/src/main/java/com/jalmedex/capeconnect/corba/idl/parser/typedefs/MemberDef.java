/*
 * Pairs a type with a declarator for one member. The values come from the two-argument
 * constructor, or stay null with the no-argument one.
 */
package com.jalmedex.capeconnect.corba.idl.parser.typedefs;

//------------------------------------------------------------------------------
public class MemberDef
    extends Def
//------------------------------------------------------------------------------
{
    public TypeSpecDef _typeSpec;
    public DeclaratorDef _decl;

    public MemberDef()
    {
        this(null, null);
    }

    public MemberDef(TypeSpecDef t, DeclaratorDef d)
    {
        super("<member>");
        _typeSpec = t;
        _decl = d;
    }

    public void accept(DefVisitor tv)
        throws DefVisitorException
    {
        tv.visitMemberDef(this);
    }   
}
