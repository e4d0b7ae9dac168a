/*
 * Serves as the invocation handler behind a dynamic proxy for javax.xml.rpc.Stub, keeping the
 * stub's properties in the map inherited from StubImpl. A static block looks up the three Stub
 * property methods once by reflection, and invoke matches each call against them before forwarding
 * it to the inherited implementation. Setting a property also notifies every listener added
 * through registerListener, in registration order, using a cached array that is rebuilt only after
 * a new registration.
 */
package com.jalmedex.capeconnect.soap.proxy.dynamic;

import com.jalmedex.capeconnect.soap.proxy.StubPropertyChangeListener;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

class StubHandler extends StubImpl implements InvocationHandler
{
	static private final Logger logger  = LogControl.getLogger(StubHandler.class);

	/**
	 * These stay null if the lookup fails, in which case no call matches in invoke and every call
	 * returns null.
	 */
	private static Method _getProperty;
	private static Method _setProperty;
	private static Method _getPropertyNames;

	private List listeners;
	private StubPropertyChangeListener[] listenerArray;
	/**
	 * Set by registerListener so that the next fireChange rebuilds listenerArray from listeners.
	 * For example, after two registrations the first property set builds an array of two, and
	 * later sets reuse it.
	 */
	private boolean arrayRefresh;

	static
	{
		try
		{
			Class stub = javax.xml.rpc.Stub.class;
			_getProperty = stub.getMethod("_getProperty", new Class[]{String.class});
			_setProperty = stub.getMethod("_setProperty", new Class[]{String.class,Object.class});
			_getPropertyNames = stub.getMethod("_getPropertyNames", new Class[0]);
		}
		catch (NoSuchMethodException exp)
		{
			if (logger.isDebugEnabled())
				logger.debug("could not find stub method, details:" + exp.getMessage());
		}
	}

	public Object invoke(Object proxy, Method method, Object[] params) throws Throwable
	{
		if (logger.isDebugEnabled())
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append("invoking ").append(method.getName());
			buffer.append(" params[");
			// params is null for methods without arguments
			for (int i=0; params != null && i<params.length; i++)
			{
				if (params[i] != null)
					buffer.append(params[i].toString());
				else
					buffer.append("null");
				if ((i+1) != params.length)
					buffer.append(",");
			}
			buffer.append("]");
			logger.debug(buffer.toString());
		}

		// Method.equals compares declaring class, name and parameter types, so proxy calls on
		// Stub's methods match these fields. params[0] must be non-null, since toString is called
		// on it.
		if (method.equals(_getProperty))
		{
			return super._getProperty(params[0].toString());
		}
		else if (method.equals(_setProperty))
		{
			String property = params[0].toString();
			Object value = params[1];
			super._setProperty(property, value);
			fireChange(property, value);
			return null; // no return value for _setProperty
		}
		else if (method.equals(_getPropertyNames))
		{
			return super._getPropertyNames();
		}

		if (logger.isDebugEnabled())
			logger.debug("Unknown Stub method [" + method.getName() + "]");

		return null;
	}

	void registerListener(StubPropertyChangeListener listener)
	{
		if (listeners == null)
			listeners = new ArrayList();
		listeners.add(listener);
		arrayRefresh = true;
	}

	private void fireChange(String name, Object value) throws RemoteException
	{
		if (listeners != null && listeners.size() > 0)
			if (arrayRefresh)
			{
				listenerArray = new StubPropertyChangeListener[listeners.size()];
				for (int i=0; i<listenerArray.length; i++)
					listenerArray[i]=(StubPropertyChangeListener)listeners.get(i);
				arrayRefresh = false;
			}

		if (listenerArray != null)
			for (int i=0; i<listenerArray.length; i++)
				listenerArray[i].propertyChanged(name,value);
	}
}
