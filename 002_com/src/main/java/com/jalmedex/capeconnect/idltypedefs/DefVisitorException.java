/*
 * Checked visitor error whose text is kept in _reason, not in the superclass message.
 */
package com.jalmedex.capeconnect.idltypedefs;

public class DefVisitorException extends Exception
{
	public String _reason;

	public DefVisitorException()
	{
		this(null);
	}

	public DefVisitorException(String r)
	{
		_reason = r;
	}
}
