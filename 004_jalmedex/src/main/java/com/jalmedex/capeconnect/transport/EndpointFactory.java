/*
 * Maps a URI scheme to the public single-String constructor of the endpoint class that handles it,
 * and builds endpoints from URI strings. The registry is built lazily on first use from built-in
 * schemes plus an optional Endpoint.properties resource found beside AbstractEndpoint. Both create
 * and registerEndpointClass go through getEndpointRegistry, so the built-ins always exist before a
 * caller's registration, which can then replace them.
 */
package com.jalmedex.capeconnect.transport;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class EndpointFactory
{
	//
	// Private Constants
	//
	private static final Logger logger = LogControl.getLogger(AbstractEndpoint.class);
	private static final I18NHelper resources = I18NHelper.getInstance(AbstractEndpoint.class);
	/**
	 * Every endpoint class must declare a public constructor taking exactly one String, since
	 * getConstructor only finds public ones.
	 */
	private static final Class[] CTOR_ARG_TYPES = new Class []{String.class};
	
	//
	// Private Static Data
	//
	private static Map endpointRegistry = null;


	//
	// Public Interface - Public Methods
	//

	/**
	 * Registers the Endpoint implementation used for URIs with the given scheme.
	 * @param aScheme the scheme part at the start of a URI
	 * @param anEndpointClass the Endpoint implementation to handle that URI type
	 */
	public static void registerEndpointClass(String aScheme, Class anEndpointClass) throws Exception
	{
		// Registering an existing scheme replaces its constructor; a class without that
		// constructor throws here and nothing is stored.
		registerEndpointConstructor(aScheme, anEndpointClass, getEndpointRegistry());
	}
	


    /**
     * This method is used to create an endpoint for the client.
     * 
     */
    public static Endpoint create(String aEndpointStr) throws TransportException
    {
		//
		// first of all, what scheme was this endpoint created with?
		//
		String _scheme = null;
		try
		{
			 // For "jms:queue/x" this gives "jms"; a string with no colon makes substring(0, -1)
			 // throw, reported as malformed. Lookup is case-sensitive.
			 _scheme = getScheme(aEndpointStr);
		}
		catch(Exception e)
		{
			throw new TransportException(resources.msg("endpoint.error.malformed",
													   aEndpointStr), e);
		}
		Object _oconstructor = getEndpointRegistry().get(_scheme);

    	if(_oconstructor != null)
    	{
			try
			{
				Constructor _constructor = (Constructor)_oconstructor;
				// The full string, scheme included, goes to the constructor; a class not extending
				// AbstractEndpoint fails the cast and becomes a create error.
				return (AbstractEndpoint)_constructor.newInstance(new String[]{aEndpointStr});
			}
			catch(Exception e)
			{
				throw new TransportException(resources.msg("endpoint.error.create",
														   aEndpointStr), e);
			}
    	}
    	else
    	{
    		throw new TransportException(resources.msg("endpoint.error.unknown",
    												   aEndpointStr));
    	}

    		
    }	


	//
	// Private Static Methods
	//
	private static String getScheme(String aUriString)
	{
		return aUriString.substring(0, aUriString.indexOf(':'));
	}

	/**
	 * Synchronized so only one thread builds and publishes the registry.
	 */
	private static synchronized Map getEndpointRegistry()
	{
		if(endpointRegistry != null)
		{
			return endpointRegistry;
		}
		Map _registry = CollectionsFactory.createMap(13);

		try
		{
			registerEndpointConstructor("http", com.jalmedex.capeconnect.transport.http.HttpEndpoint.class, _registry);
			registerEndpointConstructor("https", com.jalmedex.capeconnect.transport.http.HttpEndpoint.class, _registry);
			registerEndpointConstructor("jms", com.jalmedex.capeconnect.transport.jms.JmsEndpoint.class, _registry);
			registerEndpointConstructor("inproc", com.jalmedex.capeconnect.transport.inproc.InProcEndpoint.class, _registry);
			// Built-ins go in first, so a properties entry with the same scheme overrides them.
			registerEndpointConstructor("file", com.jalmedex.capeconnect.transport.file.FileDropEndpoint.class, _registry);
			
			//
			// look for a register of endpoint implememntations
			//
			InputStream _is = AbstractEndpoint.class.getResourceAsStream("Endpoint.properties");
			if(_is != null)
			{
				Properties _props = new Properties();
				try
				{
					_props.load(_is);
				}
				finally
				{
					_is.close();
				}
				Iterator i = _props.entrySet().iterator();
				while(i.hasNext())
				{
					Map.Entry _me = (Map.Entry)i.next();
					try
					{
						Class _clazz = Class.forName((String)_me.getValue());
						registerEndpointConstructor((String)_me.getKey(),_clazz, _registry);
					}
					catch(Exception anExc)
					{
						String _message = resources.msg("endpoint.error.register.class", _me.getValue());
						if(logger.isDebugEnabled())
						{
							logger.debug(_message, anExc);
						}
						else
						{
							logger.warning(_message);
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			// An error here stops later registrations, but whatever was registered so far is still
			// published below.
			logger.error(resources.msg("endpoint.error.register.initial"), e);
		}
		// Wrapped so later puts and gets, made outside this lock, stay thread-safe.
		endpointRegistry = Collections.synchronizedMap(_registry);
		return endpointRegistry;
		
		
	}
	
	private static void registerEndpointConstructor(String aScheme, Class anEndpointClass, Map aRegistry) throws Exception
	{

		Constructor _const = anEndpointClass.getConstructor(CTOR_ARG_TYPES);
		aRegistry.put(aScheme, _const);
	}
}
