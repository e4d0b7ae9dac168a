/*
 * String type whose only data is a length bound, zero until assigned.
 */
package com.jalmedex.capeconnect.idltypedefs;

public class StringDef extends TypeSpecDef
{
	public long bound;

	public StringDef()
	{
		super("<string>");
		type = TypeSpecDef.STRING;
		bound = 0;
	}

	public void accept(DefVisitor tv) throws DefVisitorException
	{
		tv.visitStringDef(this);
	}
}
