/*
 * Pairs a type spec with a declarator for one element, both public fields left null until
 * assigned.
 */
package com.jalmedex.capeconnect.idltypedefs;

public class ElementSpecDef extends Def
{
	public TypeSpecDef _typeSpec;
	public DeclaratorDef _declarator;

	public ElementSpecDef()
	{
		super("<elementspec>");
		_typeSpec = null;
		_declarator = null;
	}

	public void accept(DefVisitor tv) throws DefVisitorException
	{
		tv.visitElementSpecDef(this);
	}
}
