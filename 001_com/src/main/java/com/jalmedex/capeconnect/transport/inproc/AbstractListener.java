/*
 * Holds the name, handler, property map and class loader passed to init, and tracks a started flag
 * that start and stop only switch on and off. Subclasses read the protected fields after init, so
 * init has to run first. The flag is volatile, so a change made by start or stop on one thread is
 * seen by isStarted on another. getType returns a fixed label and getTransportListenerInfo returns
 * null.
 */
package com.jalmedex.capeconnect.transport.inproc;

import com.jalmedex.capeconnect.transport.ITransportListenerInfo;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.TransportHandler;
import com.jalmedex.capeconnect.transport.TransportListener;

import java.util.Map;

abstract class AbstractListener implements TransportListener
{
    protected String                    name;
    protected TransportHandler          handler;
    protected volatile boolean          isStarted = false;
    protected Map                       properties;
    protected ClassLoader               classLoader;

    public AbstractListener()
    {
    }

    public String getType()
    {
        return "Abstract";
    }

    public void init(String aName,
                     TransportHandler       theHandler,
                     Map props,
                     ClassLoader            aClassLoader) throws TransportException
    {
        this.name = aName;
        this.handler = theHandler;
        this.properties = props;
        this.classLoader = aClassLoader;
    }

    public String getName()
    {
        return this.name;
    }

    public boolean isStarted()
    {
        return this.isStarted;
    }

    public void start() throws TransportException
    {
        this.isStarted = true;
    }

    public void stop() throws TransportException
    {
        this.isStarted = false;
    }

    public ITransportListenerInfo getTransportListenerInfo()
    {
        return null;
    }
}
