package com.jalmedex.capeconnect.soap.proxy.dynamic;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;

/**
 * Creates service invocation handlers.
 */
public class ServiceInvocationHandlerFactory {
    public static final String INVOCATION_HANDLER_PROPERTY = "com.jalmedex.invocation.handler";
    private static final String DEFAULT =
    		"com.jalmedex.capeconnect.soap.proxy.dynamic.ServiceInvocationHandler";
        
    /**
     * Create the service invocation handler for the specified class. The
     * default instance used is defined by the DEFAULT field however a
     * system property <code>com.jalmedex.invocation.handler</code>
     * can be defined which will then provide the name of the invocation 
     * handler class for the service.
     * <p/>
     * The implementation must have a constructor which takes a 
     * <code>java.lang.Class</code> object.
     * 
     * @param proxy the proxy class. Cannot be <code>null</code>.
     * 
     * @return the <code>InvocationHandler</code> instance.
     * 
     * @throws InstantiationException thrown if the instance creation fails.
     */
    public static InvocationHandler create(final Class proxy) 
    						   throws InstantiationException {
        // A system property, read on every call, replaces the default class name.
        final String propertyValue = 
        	System.getProperty(INVOCATION_HANDLER_PROPERTY);
        
        final String handlerName = 
        	(propertyValue == null) ? DEFAULT : propertyValue; 
        	
        final Class theClass = getServiceInvocationHandler(handlerName);

        try {
	        // The class needs a public constructor taking a single Class argument, because
	        // getConstructor only finds public constructors.
	        final Constructor ctor = theClass.getConstructor(new Class[] {Class.class});
	        return (InvocationHandler) ctor.newInstance(new Object[] {proxy});
        }
        catch(Exception exp) {
            // Any lookup, cast or constructor failure is reported as an InstantiationException
            // carrying only the message.
            throw new InstantiationException(exp.getMessage());
        }
    }
    
    /**
     * Load the service invocation handler class.
     * 
     * @param className input. The invocation handler class name. Cannot be <code>null</code>.
     * 
     * @return the invocation handler class.
     * 
     * @throws InstantiationException thrown if recovering the class fails.
     */
    private static Class getServiceInvocationHandler(final String className) 
                                                   throws InstantiationException {
        try {
            //Use the context class loader first, then fall back to this
            //class's loader.
            return Thread.currentThread().getContextClassLoader().loadClass(className);
        }
        catch(ClassNotFoundException exp) {
        	// Only a ClassNotFoundException from the context loader leads to the second attempt.
        	// The error reported is the one from this class's loader.
        	try {
        		return ServiceInvocationHandlerFactory.class.getClassLoader().loadClass(className);
        	} catch(ClassNotFoundException exp2) {
        		throw new InstantiationException(exp2.getMessage());
        	}
        }
    }
}
