/*
 * Error raised by the servlet engine when starting, stopping or deploying fails; the two-argument
 * form passes the underlying cause on to ModuleException.
 */
package com.jalmedex.capeconnect.servletengine;

import com.jalmedex.capeconnect.module.ModuleException;

/**
 * Exception class for exceptions specific to ServletEngine.
 *
 */
public class ServletEngineException extends ModuleException
{
	public ServletEngineException(String message)
	{
		super(message);
	}

	public ServletEngineException(String message, Throwable th)
	{
		super(message, th);
	}

}
