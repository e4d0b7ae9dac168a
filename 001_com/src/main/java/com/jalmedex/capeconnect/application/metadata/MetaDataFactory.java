package com.jalmedex.capeconnect.application.metadata;

import com.jalmedex.utils.ClassUtils;

import java.lang.reflect.Method;
import java.net.URL;

import javax.xml.namespace.QName;

/**
 * Factory interface to get access to the application independent data structures.
 * The specific implementation of this can be set using a sys property that 
 * has the factory classname as a key, eg
 * 
 * java -Dcom.jalmedex.capeconnect.application.metadata.MetaDataFactory=MyMetaDataFactoryImpl 
 * 
 */
public abstract class MetaDataFactory {
    
    /**
     * Fallback implementation, loaded by name when no system property selects another factory.
     */
    private static final String DEFAULT_CLASS = "com.jalmedex.capeconnect.application.metadata.impl.DefaultMetaDataFactory";
    private static MetaDataFactory instance;

    /**
     * creates a new instance of a MetaDataFactory
     * 
     * it first checks if an instance already exists
     * it then looks for a property that provides
     * the class name of the factory to instantiate
     * 
     * if not found the default DefaultMetaDataFactory is returned
     * 
     * @return a MetaDataFactory instance
     */
    public static MetaDataFactory newInstance() {
       
        // Locking on the class makes concurrent first calls create only one instance; despite the
        // name, every later call returns that same shared factory.
        synchronized (MetaDataFactory.class) {
            // reuse existing instance
            if (instance != null) {
                // Once set, the system property is never read again, so changing it later has no
                // effect.
                return instance;
            }
            // try system property
            try {
                // The property key is this class's fully qualified name; if it is absent, the
                // default is loaded.
                String theClassName = System.getProperty( MetaDataFactory.class.getName() );
                if (theClassName != null) {
                    Class theClass = ClassUtils.loadClass(theClassName);
                    // Needs an accessible no-argument constructor; any failure, including a class
                    // that is not a MetaDataFactory, is swallowed and the default is used.
                    instance = (MetaDataFactory) theClass.newInstance();
                }
            } catch (Throwable allElse) {
                // use default configuration
            }
            
            // load the default
            if (instance == null) {
                // A failure to load the default is unrecoverable and surfaces as InternalError,
                // not a checked exception.
                try {
                    Class theClass = ClassUtils.loadClass(DEFAULT_CLASS);
                    instance = (MetaDataFactory) theClass.newInstance();
                } catch (Throwable allElse) {
                    throw new InternalError("failed to load default MetaDataFactory " + DEFAULT_CLASS );
                }
            }
            // Never null here: either an instance was assigned or an error was thrown.
            return instance;
        }
    }

    //////////////////////////////////////////////////////////////////
    
    /**
     * create a method signature for a java method
     * 
     * @param aJavaMethod the java method
     * @param useWrappedStyle whether the wrapped style is used
     * @return the method signature
     */
    public abstract MethodSignature createMethodSignature(Method aJavaMethod, boolean useWrappedStyle);

    /**
     * create a method signature from a name and arguments
     * 
     * @param aMethodName the method name
     * @param someMethodArgs the method arguments
     * @return the method signature
     */
    public abstract MethodSignature createMethodSignature(String aMethodName, MethodArg[] someMethodArgs);
    
    /**
     * create a method info from a name and arguments
     *
     * @param aMethodName the method name
     * @param someMethodArgs the method arguments
     * @return the method info
     */
    public abstract MethodInfo createMethodInfo(String aMethodName, MethodArg[] someMethodArgs);
    
    /**
     * create an argument info
     * 
     * @param anXmlName the xml name of the argument
     * @param anElementName the element name of the argument
     * @param anXmlTypeName the xml type name of the argument
     * @param aBindingType the binding type
     * @return the argument info
     */
    public abstract ArgumentInfo createArgumentInfo(QName anXmlName, QName anElementName, QName anXmlTypeName, String aBindingType);

    public abstract ServiceInfo createServiceInfo(URL theWsdlLocation, QName thePortName);

}
