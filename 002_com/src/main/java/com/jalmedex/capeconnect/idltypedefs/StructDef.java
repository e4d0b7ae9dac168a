/*
 * Struct type whose member list is built in the constructor, so it starts empty, and whose name
 * defaults to a placeholder.
 */
package com.jalmedex.capeconnect.idltypedefs;

import java.util.LinkedList;

public class StructDef extends TypeSpecDef
{
	public LinkedList _memberList;

	public StructDef()
	{
		this("<struct>");
	}

	public StructDef(String n)
	{
		super(n);
		_memberList = new LinkedList();
		type = TypeSpecDef.STRUCT;
	}

	public void accept(DefVisitor tv) throws DefVisitorException
	{
		tv.visitStructDef(this);
	}
}
