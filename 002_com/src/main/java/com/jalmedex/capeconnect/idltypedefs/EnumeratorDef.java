/*
 * One enum value node; its _enum back-reference starts null and has to be assigned separately.
 */
package com.jalmedex.capeconnect.idltypedefs;

public class EnumeratorDef extends TypeSpecDef
{
	public EnumDef _enum;

	public EnumeratorDef()
	{
		super("<enumerator>");
		_enum = null;
		type = TypeSpecDef.ENUMERATOR;
	}

	public void accept(DefVisitor tv) throws DefVisitorException
	{
		tv.visitEnumeratorDef(this);
	}
}
