/*
 * Implements the javax.xml.rpc.Stub property methods over one map, logging each access when debug
 * is on.
 */
package com.jalmedex.capeconnect.soap.proxy.dynamic;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.Stub;

class StubImpl implements Stub
{
	private Map _properties = new HashMap(13);

	private static final Logger logger  = LogControl.getLogger(StubImpl.class);

	/**
	 * Replaces the default map with the caller's map itself, so later property sets write into it
	 * and getProperties returns that same instance.
	 */
	void initialize(Map properties) { _properties = properties; }


	public void _setProperty(String name, Object value)
	{
		if (logger.isDebugEnabled())
			logger.debug("_setProperty( " + name + ", " + value + " )");
		_properties.put(name, value);
	}

	public Object _getProperty(String name) throws JAXRPCException
	{
		if (logger.isDebugEnabled())
			logger.debug("_getProperty( " + name + " )");
		// Yields null for a name that was never set.
		return _properties.get(name);
	}

	public Iterator _getPropertyNames()
	{
		if (logger.isDebugEnabled())
			logger.debug("_getPropertyNames, number of entries = " + _properties.keySet().size() + ".");
		return _properties.keySet().iterator();
	}

	Map getProperties() {return _properties;}
}
