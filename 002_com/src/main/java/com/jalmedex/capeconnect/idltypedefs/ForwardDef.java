/*
 * Marker node for a forward declaration, holding only the inherited name and scope data.
 */
package com.jalmedex.capeconnect.idltypedefs;

public class ForwardDef extends Def
{
	public ForwardDef()
	{
		super("<forward>");
	}

	public void accept(DefVisitor tv) throws DefVisitorException
	{
		tv.visitForwardDef(this);
	}
}
