/*
 * Carries a declared name; the no-argument constructor gives a placeholder name until a real one
 * is set.
 */
package com.jalmedex.capeconnect.idltypedefs;

public class DeclaratorDef extends Def
{
	public DeclaratorDef()
	{
		this("<declarator>");
	}

	public DeclaratorDef(String s)
	{
		super(s);
	}

	public void accept(DefVisitor tv) throws DefVisitorException
	{
		tv.visitDeclaratorDef(this);
	}
}
