/*
 * Signals authentication failures, passing an optional message and an optional nested cause
 * straight to the NestingException constructors.
 */
package com.jalmedex.capeconnect.security.authentication;

import com.jalmedex.utils.exception.NestingException;

public class CCAuthenticateException
	extends NestingException
{
	public CCAuthenticateException()
	{
		super();
	}

	public CCAuthenticateException(String s)
	{
		super(s);
	}

	public CCAuthenticateException(String s, Throwable t)
	{
		super(s, t);
	}
}
