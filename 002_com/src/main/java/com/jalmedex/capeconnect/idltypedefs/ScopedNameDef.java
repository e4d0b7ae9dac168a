/*
 * Type reference held as a name: the node's own name is the referenced name.
 */
package com.jalmedex.capeconnect.idltypedefs;

public class ScopedNameDef extends TypeSpecDef
{
	public ScopedNameDef()
	{
		this("<scopedname>");
	}

	public ScopedNameDef(String n)
	{
		super(n);
		type = TypeSpecDef.SCOPEDNAME;
	}

	public void accept(DefVisitor tv) throws DefVisitorException
	{
		tv.visitScopedNameDef(this);
	}
}
