/*
 * Base for endpoints identified only by the URI string given to the constructor. The scheme,
 * equality, hash code and string form all come from that one value, while each subclass supplies
 * the client transport that can reach it.
 */
package com.jalmedex.capeconnect.transport;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.util.Map;

public abstract class AbstractEndpoint implements Endpoint
{
	//
	// Private Constants
	//
	private static final Logger logger = LogControl.getLogger(AbstractEndpoint.class);
	private static final I18NHelper resources = I18NHelper.getInstance(AbstractEndpoint.class);
	
	private static final Class[] CTOR_ARG_TYPES = new Class []{String.class};
	
	//
	// Private Static Data
	//
	private static Map endpointRegistry = null;
	

	//
	// Private Data
	//
	private String uri;
	

	//
	// Protected Constructor
	//
	protected AbstractEndpoint(String aUri)
	{
		uri = aUri;
	}
	

	//
	// Public Abstract Members
	//	
	public abstract ClientTransport getClientTransport();

	
	//
	// Public Interface - Public Methods
	//
    public String getUri()
    {
        return uri;
    }   
    
    public String getScheme()
    {
        return uri.substring(0, uri.indexOf(':'));
    }   

    //
    // Public Overrides - java.lang.Object
    //
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (!(o instanceof AbstractEndpoint))
		{
			return false;
		}
		AbstractEndpoint _endpoint = (AbstractEndpoint) o;
		// Only the URI is compared, so endpoints of different subclasses with the same URI are
		// equal.
		if (!uri.equals(_endpoint.uri))
		{
			return false;
		}
		return true;
	}
	
	public int hashCode()
	{
		return uri.hashCode();
	}

	public String toString()
	{
	    return uri;
	}

	
}
