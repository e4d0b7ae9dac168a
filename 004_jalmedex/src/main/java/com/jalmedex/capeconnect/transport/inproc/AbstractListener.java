/*
 * Base for the in-process listeners. init stores the name, handler, properties and class loader
 * for subclasses to use, and start and stop only flip a started flag without opening or releasing
 * anything.
 */
package com.jalmedex.capeconnect.transport.inproc;

import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.TransportHandler;
import com.jalmedex.capeconnect.transport.TransportListener;

import java.util.Map;

/**
 * @nobeans
 *
 */
abstract class AbstractListener implements TransportListener
{
    protected String name;
    protected TransportHandler handler;
    /**
     * Volatile so a start or stop in one thread is seen by isStarted in another.
     */
    protected volatile boolean isStarted = false;
    protected Map properties;
    protected ClassLoader classLoader;

	public AbstractListener()
	{
		super();
	}

	public String getType()
	{
		return "Abstract";
	}
	
	/**
	 * Overwrites every field on each call; the handler stored here is what subclasses call to
	 * process injected requests.
	 */
	public void init(String aName, TransportHandler theHandler, Map props, ClassLoader aClassLoader) throws TransportException
	{
		name = aName;
		handler = theHandler;
		properties = props;
		classLoader = aClassLoader;
	}
	
	public String getName()
	{
		return name;
	}

	public boolean isStarted()
	{
		return isStarted;
	}

	/**
	 * @see com.jalmedex.capeconnect.transport.TransportListener#start()
	 */
	public void start() throws TransportException
	{
		isStarted = true;
	}

	/**
	 * @see com.jalmedex.capeconnect.transport.TransportListener#stop()
	 */
	public void stop() throws TransportException
	{
		isStarted = false;
	}

}
