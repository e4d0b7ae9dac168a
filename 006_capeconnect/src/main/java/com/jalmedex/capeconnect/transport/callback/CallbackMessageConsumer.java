package com.jalmedex.capeconnect.transport.callback;

import com.jalmedex.capeconnect.wscall.WSCallException;
import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.capeconnect.wscall.asynch.AsynchCallInvokerFactory;

/**
 * MessageConsumer for callbacks
 */
class CallbackMessageConsumer
{
    private static final String API_FACTORY_IMPL = "com.jalmedex.plugins.ibmorange.conversion.CallbackInvokerFactoryImpl";

    /**
     * Nothing to release
     */
    public void close()
    {
    }

    /**
     * OK, listen for a callback response ...
     * @param timeout max time to listen
     */
    public WSCallRequest receive(long timeout) throws WSCallException
    {
        // The timeout goes straight to callback(). receive() passes -1 to block and
        // receiveNoWait() passes 0.
        return getFactory().getAsynchCallInvoker().callback(timeout);
    }

    public AsynchCallInvokerFactory getFactory() throws WSCallException
    {
        AsynchCallInvokerFactory factory = null;
        try {
            // The factory is found by name at run time through the context class loader, and is
            // initialised on load. Each call loads and instantiates a new factory; nothing is
            // cached.
            Class factoryClass = Class.forName(API_FACTORY_IMPL, true, Thread.currentThread().getContextClassLoader());

            factory = (AsynchCallInvokerFactory)factoryClass.newInstance();
        }
        catch (ClassNotFoundException e)
        {
            // Each reflection failure is printed, then rethrown as WSCallException carrying only
            // the message.
            e.printStackTrace();
            throw new WSCallException(e.getMessage());
        }
        catch (InstantiationException ie)
        {
            ie.printStackTrace();
            throw new WSCallException(ie.getMessage());
        }
        catch (IllegalAccessException ia)
        {
            ia.printStackTrace();
            throw new WSCallException(ia.getMessage());
        }
        return factory;
    }

    /**
     * OK, listen for a callback response ...
     *
     * Will block if neccessary until available
     */
    public WSCallRequest receive() throws WSCallException
    {
        return getFactory().getAsynchCallInvoker().callback(-1L);
    }

    /**
     * OK, listen for a callback response ...
     *
     * Will not wait in blocking against server
     */
    public WSCallRequest receiveNoWait() throws WSCallException
    {
        return getFactory().getAsynchCallInvoker().callback(0L);
    }

}
