/*
 * Wraps a single case label's constant value, which is null until assigned, and dispatches to
 * visitCaseLabelDef.
 */
package com.jalmedex.capeconnect.idltypedefs;

import com.jalmedex.capeconnect.idlcommon.ConstValue;

public class CaseLabelDef extends Def
{
	public ConstValue value = null;
	public CaseLabelDef()
	{
		super("<case label>");
	}

	public void accept(DefVisitor tv) throws DefVisitorException
	{
		tv.visitCaseLabelDef(this);
	}
}
