package com.jalmedex.capeconnect.soap.proxy.dynamic;

import com.jalmedex.capeconnect.soap.proxy.StubPropertyChangeListener;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.rpc.Stub;

/**
 * This class intercepts all calls to the <code>Stub</code> interface methods.
 * <p>Use the <code>registerListener()</code> method to inform listeners of 
 * property changes.
 */
class StubHandler extends StubImpl implements InvocationHandler {
    private static final Logger logger = LogControl.getLogger(StubHandler.class);

    /**
     * Matched by equals in invoke. If a lookup in the static block fails, the field stays null and
     * that branch never matches.
     */
    private static Method _getProperty;
    private static Method _setProperty;
    private static Method _getPropertyNames;
    
    private List listeners;
    private StubPropertyChangeListener[] listenerArray;
    private boolean arrayRefresh;

    static {
        try {
            Class stub = Stub.class;
            // cache the methods eligable for delegation
            _getProperty = stub.getMethod("_getProperty", new Class[] { String.class });
            _setProperty = stub.getMethod("_setProperty", new Class[] { String.class, Object.class });
            // getMethod treats a null parameter array as no parameters.
            _getPropertyNames = stub.getMethod("_getPropertyNames", (Class[])null);
        } catch (NoSuchMethodException exp) {
            if (logger.isDebugEnabled())
                logger.debug("could not find stub method, details:" + exp.getMessage());
        }
    }
    /**
     * Process a method invocation on the dynamic proxy instance.
     *
     * The process method will be invoked on the invocation
     * handler when a method is invoked on a proxy instance that it is associated with.
     *
     * @param proxy  the proxy instance that the method was invoked on
     *
     * @param method - the <code>java.lang.reflect.Method</code> instance corresponding to
     * the interface method invoked on the proxy instance.  The declaring
     * class of the <code>Method</code> object will be the interface that
     * the method was declared in, which may be a superinterface of the
     * proxy interface that the proxy class inherits the method through.
     *
     * @param args - an array of objects containing the values of the arguments
     * passed in the method invocation on the proxy instance.
     *
     * @throws Throwable - the exception to throw from the method invocation on the proxy instance.
     * Any exceptions thrown by the invocation handler propogate onwards into the
     * invocation.
     *
     * @return the value to return from the method invocation on the proxy instance.
     *
     */
    public Object invoke(Object proxy, Method method, Object[] parameters) throws Throwable {
    
        if (logger.isDebugEnabled()) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("invoking ").append(method.getName());
            buffer.append(" params[");
            for (int i=0; parameters != null && i<parameters.length;i++) {
                if (parameters[i] != null) {
                    buffer.append(parameters[i].toString());
                }
                else {
                    buffer.append("null");
                }
                // Comma only between parameters, e.g. "params[a,null,b]".
                if (i+1 != parameters.length) buffer.append(",");
            }
            buffer.append("]");
            logger.debug(buffer.toString());
        }
        if (method.equals(StubHandler._getProperty)) { 
            // parameters[0].toString() means a null property name throws NullPointerException.
            return super._getProperty(parameters[0].toString());
        } else if (method.equals(StubHandler._setProperty)) { 
        	String property = parameters[0].toString();
			Object value = parameters[1];
            super._setProperty(property, value);
            // Listeners are notified after the value is stored, so they read the new value. A
            // RemoteException from a listener reaches the caller with the property already set.
            this.fireChange(property, value);
            return null;
        } else if (method.equals(StubHandler._getPropertyNames)) { 
            return super._getPropertyNames();
        }
        if (logger.isDebugEnabled()) {
           logger.debug("Unknown Stub method [" + method.getName() + "]");
        }
        // Any other Stub method is logged and answered with null.
        return null;
    }
    
    /**
     * Registers a StubPropertyChange listener to be notified of property changes.
     * 
     * @param listener
     */
    void registerListener(StubPropertyChangeListener listener) {
        if (this.listeners == null) {
            this.listeners = new ArrayList();
        }
        this.listeners.add(listener);
        // Marks the listener snapshot stale so fireChange rebuilds it on its next call.
        this.arrayRefresh = true;
    }

    private void fireChange(String property, Object value) throws RemoteException {
        // The array copy is rebuilt only after a registration, not on every property change.
        if (this.listeners != null && this.listeners.size() > 0 && this.arrayRefresh) {
            this.listenerArray = new StubPropertyChangeListener[this.listeners.size()];
            for (int i = 0; i < listenerArray.length; i++) {
                this.listenerArray[i] = (StubPropertyChangeListener)this.listeners.get(i);
            }
            this.arrayRefresh = false;
        }
        if (this.listenerArray != null) {
            for (int i = 0; i < listenerArray.length; i++) {
                // Notified in registration order. An exception from one listener skips the rest.
                this.listenerArray[i].propertyChanged(property, value);
            }
        }
    }
}
