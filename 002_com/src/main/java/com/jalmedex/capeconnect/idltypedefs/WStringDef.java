/*
 * Wide string type definition dispatched to visitWStringDef; bound starts at -1 until assigned.
 */
package com.jalmedex.capeconnect.idltypedefs;

public class WStringDef extends TypeSpecDef
{

	public WStringDef () {
		super ("<wstring>");
		type = 4;
		bound = -1;
	}

	public void accept (DefVisitor tv) throws DefVisitorException {
		tv.visitWStringDef (this);
	}

	public long bound;
}
