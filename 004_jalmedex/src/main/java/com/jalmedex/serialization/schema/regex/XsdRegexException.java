/*
 * Raised when an XML Schema pattern cannot be compiled or translated for the chosen regex engine.
 */
package com.jalmedex.serialization.schema.regex;

import com.jalmedex.serialization.SerializationException;

public class XsdRegexException extends SerializationException
{
	public XsdRegexException()
	{
	}

	public XsdRegexException(String msg)
	{
		super(msg);
	}

	public XsdRegexException(String msg, Throwable error)
	{
		super(msg, error);
	}

	public XsdRegexException(String msg, Exception ex)
	{
		super(msg, ex);
	}
}
