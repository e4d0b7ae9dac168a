/*
 * Marker node for a fixed-point type, carrying no digits or scale, only its type code.
 */
package com.jalmedex.capeconnect.idltypedefs;

public class FixedPtDef extends TypeSpecDef
{
	public FixedPtDef()
	{
		super("<fixedpt>");
		type = TypeSpecDef.FIXEDPT;
	}

	public void accept(DefVisitor tv) throws DefVisitorException
	{
		tv.visitFixedPtDef(this);
	}
}
