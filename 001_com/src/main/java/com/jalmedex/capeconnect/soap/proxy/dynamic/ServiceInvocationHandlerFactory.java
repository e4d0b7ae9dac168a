package com.jalmedex.capeconnect.soap.proxy.dynamic;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;

/**
 * Instantiates a class implementating the InvocationHandler interface.
 * <p>Factory Usage:</P>
 * <pre>
 *
 * try {
 *      InvocationHandler handler = ServiceInvocationHandlerFactory.create();
 *
 * } catch (InstantiationException exp) {
 *      exp.printStackTrace();
 * }
 * </pre>
 *
 * <p>The default implementation is <code>ServiceInvocationHandler</code></p>
 */
public class ServiceInvocationHandlerFactory {

    /**
     * System property naming the InvocationHandler class to instantiate instead of the default.
     */
    public static final String INVOCATION_HANDLER_PROPERTY = "com.jalmedex.invocation.handler";

    private static final String DEFAULT = "com.jalmedex.capeconnect.soap.proxy.dynamic.ServiceInvocationHandler";

    /**
     * Creates an instance of a class neplementing the <code>InvocationHandler</code>
     * NOTE: the class must implement a default constructor.
     * <p>The class will be determined by reading the <code>INVOCATION_HANDLER_PROPERTY</code>
     * property.  If the call to <code>System.Properties</code> returs <code>null></code> then
     * a default will be supplied by the factory call.
     * @return an instance of the <code>InvocationHandler</code> interface.
     * @throws InstantiationException the instance could not be created
     */
    public static InvocationHandler create()
            throws InstantiationException {
        // default to this class
        String handlerClass = DEFAULT;
        // Check if the property has been set; if not, use default
        String property = System.getProperty(INVOCATION_HANDLER_PROPERTY);
        if (property != null) {
            handlerClass = property;
        }
        // instantiate a proxy handler
        Class theClass = getServiceInvocationHandler(handlerClass);
        try {
            // invoke the default constructor; any failure is reported
            // as an InstantiationException
            Constructor ctor = theClass.getConstructor(new Class[0]);
            // getConstructor finds only a public no-argument constructor. A class that lacks one,
            // or is not an InvocationHandler, fails here.
            return (InvocationHandler)ctor.newInstance(new Object[0]);

        } catch (Exception exp) {
            // Every failure, including a ClassCastException, becomes an InstantiationException
            // carrying only the original message.
            throw new InstantiationException(exp.getMessage());
        }
    }
    
    /** Returns the Class object associated with a class having the given string name.
     * The method first attempts to resolve the class by using the current thread
     * context's <code>ClassLoader</code> first and if that fails then the
     * current classLoader is used.
     * @param className the name of the class
     * @return the Class object for the class with the specified name.
     * @throws InstantiationException can not locate the class with the specified name.
     */
    private static Class getServiceInvocationHandler(String className) throws InstantiationException {

        // try and load it with the current thread classloader
        try {
            // The context class loader is tried first so handler classes visible only to the
            // application can be found.
            return Thread.currentThread().getContextClassLoader().loadClass(className);
        } catch (ClassNotFoundException exp) {
            // that didn't work try with the current classloader
        }
        try {
            // Fallback to the loader that loaded this factory. A miss here is reported as
            // InstantiationException.
            return ServiceInvocationHandlerFactory.class.getClassLoader().loadClass(className);
        } catch (ClassNotFoundException exp) {
            throw new InstantiationException(exp.getMessage());
        }
    }    
}
