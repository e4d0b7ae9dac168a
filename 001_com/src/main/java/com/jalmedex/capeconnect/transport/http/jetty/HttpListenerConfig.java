/*
 * Reads HTTP listener settings from a property map passed to the constructor, parsing the string
 * values again on each call rather than caching them. The port and thread counts must parse as
 * non-negative integers, and the context path must be present and non-empty. The two timeouts go
 * through TypeUtils.getint with -1 as the second argument. Any problem surfaces as a
 * TransportException carrying a localized message. Equality and hashing both delegate to the map,
 * so two configs holding equal maps compare equal.
 */
package com.jalmedex.capeconnect.transport.http.jetty;

import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.TypeUtils;

import java.util.Map;

public class HttpListenerConfig
{
	private static final I18NHelper resources = I18NHelper.getInstance(HttpListenerConfig.class);

	public static final String PORT_KEY = "port",
	                           CONTEXT_KEY = "context",
	                           MIN_THREADS_KEY = "minThreads",
	                           MAX_THREADS_KEY = "maxThreads",
	                           MAX_BUSY_TIMEOUT_KEY = "lowResourcePersistTimeMs",
	                           MAX_IDLE_TIMEOUT_KEY = "maxIdleTimeMs";

	/**
	 * Shared with subclasses. The getters cast its values to String, so entries under the key
	 * constants are read as strings.
	 */
	protected Map properties;

	public HttpListenerConfig(Map aProperties)
	{
		properties = aProperties;
	}

	public int getPort() throws TransportException
	{
		try
		{
			// A missing key gives parseInt a null, which throws NumberFormatException and is
			// reported by the catch below. Zero passes the range check.
			int _result = Integer.parseInt( (String) properties.get(PORT_KEY) );
			if (_result < 0)
			{
				throw new TransportException(resources.msg("httpcfg.error.port", _result));
			}
			return _result;
		}
		catch (NumberFormatException e)
		{
			throw new TransportException(resources.msg("httpcfg.error.port", e.getMessage()), e);
		}
	}

	public int getMinThreads() throws TransportException
	{
		try
		{
			int _result = Integer.parseInt( (String) properties.get(MIN_THREADS_KEY) );
			if (_result < 0)
			{
				throw new TransportException(resources.msg("httpcfg.error.minthreads", _result));
			}
			return _result;
		}
		catch (NumberFormatException e)
		{
			throw new TransportException(resources.msg("httpcfg.error.minthreads", e.getMessage()), e);
		}
	}

	public int getMaxThreads() throws TransportException
	{
		try
		{
			int _result = Integer.parseInt( (String) properties.get(MAX_THREADS_KEY) );
			if (_result<0)
			{
				throw new TransportException(resources.msg("httpcfg.error.maxthreads", _result));
			}
			return _result;
		}
		catch (NumberFormatException e)
		{
			throw new TransportException(resources.msg("httpcfg.error.maxthreads", e.getMessage()), e);
		}
	}

	public int getMaxBusyTimeout() throws TransportException
	{
		// Unlike the port and thread getters, this applies no range check.
		return TypeUtils.getint( properties.get(MAX_BUSY_TIMEOUT_KEY), -1);
	}

	public int getMaxIdleTimeout() throws TransportException
	{
		return TypeUtils.getint( properties.get(MAX_IDLE_TIMEOUT_KEY), -1 );
	}

	public String getContextPath() throws TransportException
	{
		try
		{
			String _result = (String) properties.get(CONTEXT_KEY);
			if ( ( _result == null ) || ( "".equals(_result) ) )
			{
				throw new TransportException(resources.msg("httpcfg.error.ctxpath"));
			}
			return _result;
		}
		catch (Exception e)
		{
			throw new TransportException(resources.msg("httpcfg.error.ctxpath"), e);
		}
	}

	public int hashCode()
	{
		return properties.hashCode();
	}

	public boolean equals(Object obj)
	{
		if (! ( obj instanceof HttpListenerConfig) )
		{
			return false;
		}
		HttpListenerConfig _cfg = (HttpListenerConfig)obj;
		return properties.equals( _cfg.properties );
	}
}
