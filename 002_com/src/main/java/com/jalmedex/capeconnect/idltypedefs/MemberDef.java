/*
 * Pairs a type spec with a declarator as one member; the no-argument constructor leaves both null.
 */
package com.jalmedex.capeconnect.idltypedefs;

public class MemberDef extends Def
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

	public void accept(DefVisitor tv) throws DefVisitorException
	{
		tv.visitMemberDef(this);
	}
}
