/*
 * Checked exception for schema validation problems; it carries a message and optionally a nested
 * cause, with every constructor delegating to NestingException.
 */
package com.jalmedex.xml.schema;

import com.jalmedex.utils.exception.NestingException;

/**
 * Exception class for schema validation problems.
 *
 */
public class SchemaValidityException
	extends NestingException
{
	public SchemaValidityException(String message)
	{
		super(message);
	}

	public SchemaValidityException(String message, Exception nestedException)
	{
		super(message, nestedException);
	}

	public SchemaValidityException(String message, Throwable nestedException)
	{
		super(message, nestedException);
	}
}
