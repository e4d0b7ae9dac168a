/*
 * Represents an exception type; its member list is created in the constructor, so it starts empty
 * rather than null.
 */
package com.jalmedex.capeconnect.idltypedefs;

import java.util.LinkedList;

public class ExceptionDef extends TypeSpecDef
{
	public LinkedList _memberList;

	public ExceptionDef()
	{
		this("<exception>");
	}

	public ExceptionDef(String n)
	{
		super(n);
		_memberList = new LinkedList();
		type = TypeSpecDef.EXCEPTION;
	}

	public void accept(DefVisitor tv) throws DefVisitorException
	{
		tv.visitExceptionDef(this);
	}
}
