/*
 * Sequence type made of an element type spec and a bound that starts at zero until assigned.
 */
package com.jalmedex.capeconnect.idltypedefs;

public class SequenceDef extends TypeSpecDef
{
	public TypeSpecDef _typeSpec;
	public long bound;

	public SequenceDef()
	{
		super("<sequence>");
		type = TypeSpecDef.SEQUENCE;
		_typeSpec = null;
		bound = 0;
	}

	public void accept(DefVisitor tv) throws DefVisitorException
	{
		tv.visitSequenceDef(this);
	}
}
