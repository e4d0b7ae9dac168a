/*
 * Holds a constant declaration as a type spec and a constant value, both public and null until
 * assigned.
 */
package com.jalmedex.capeconnect.idltypedefs;

import com.jalmedex.capeconnect.idlcommon.ConstValue;

public class ConstDef extends Def
{
	public TypeSpecDef type;
	public ConstValue value;

	public ConstDef()
	{
		super("<const>");
		type = null;
		value = null;
	}

	public void accept(DefVisitor tv) throws DefVisitorException
	{
		tv.visitConstDef(this);
	}
}
