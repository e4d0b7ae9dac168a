package com.jalmedex.capeconnect.application.metadata;

import com.jalmedex.utils.ClassUtils;

import java.lang.reflect.Method;
import java.net.URL;

import javax.xml.namespace.QName;

/**
 * The MetaDataFactory class lists all of the various
 * components that make up the Capeconnect metadata system and provides
 * a means for constructing the implementations.
 * 
 * The default implementation of this factory can be
 * replaced by setting the system property defined by
 * 'com.jalmedex.capeconnect.application.metadata.MetaDataFactory'
 */

public abstract class MetaDataFactory {    
    /**
     * The default implementation of this factory
     */
    private static final String DEFAULT_CLASS = 
                                               "com.jalmedex.capeconnect.application.metadata.impl.DefaultMetaDataFactory";
    
    /**
     * Created lazily and read or written only under the class lock in newInstance.
     */
    private static MetaDataFactory instance;

    /**
     * Create a MetaDataFactory
     * @return the shared factory instance
     */
    public static MetaDataFactory newInstance() {
        // Locking on the class makes every caller after the first get the same instance.
        synchronized (MetaDataFactory.class) {
            if (instance != null) {
                return instance;
            }
            try {
                // The property key is this class's fully qualified name.
                String className = System.getProperty(MetaDataFactory.class.getName());
                if (className != null) {
                    // Any failure here is swallowed: missing class, no public no-argument
                    // constructor, a wrong type (ClassCastException) or an error in its
                    // constructor. The default is then used.
                    instance = (MetaDataFactory)ClassUtils.loadClass(className).newInstance();
                }
            }
            catch (Throwable t) { 
                // fall back to the default implementation
            }
            // Reached when the property is unset or its class could not be instantiated.
            if (instance == null) {
                try { 
                    instance = (MetaDataFactory)ClassUtils.loadClass(DEFAULT_CLASS).newInstance();
                }
                catch (Throwable t) { 
                    // If the default cannot be built either, this throws and instance stays null,
                    // so the next call tries again.
                    throw new InternalError("failed to load default MetaDataFactory " + DEFAULT_CLASS);
                }
            }
            // Later calls return this instance; changing the property after that has no effect.
            return instance;
        }
    }

    /**
     * Create an argument
     * @param xmlName
     * @param elementName
     * @param xmlType
     * @param partName
     */
    public abstract ArgumentInfo createArgumentInfo(QName xmlName, QName elementName, QName xmlType, String partName);

    /**
     * Create a binding
     * @param name
     * @param transportURI
     */
    public abstract BindingInfo createBindingInfo(String name, String transportURI);

    /**
     * Create a fault
     */
    public abstract FaultInfo createFaultInfo();

    /**
     * Create a Faults
     */
    public abstract Faults createFaults();

    /**
     * Create an InputOutputInfo
     * @param args
     * @param input
     */
    public abstract InputOutputInfo createInputOutputInfo(ArgumentInfo[] args, boolean input);

    /**
     * Create a MethodInfo
     * @param methodName the Java name
     * @param args a list of arguments
     */
    public abstract MethodInfo createMethodInfo(String methodName, MethodArg[] args);

    /**
     * Create a MethodSignature
     * @param methodName
     * @param args
     */
    public abstract MethodSignature createMethodSignature(String methodName, MethodArg[] args);

    /**
     * Create a MethodSignature
     * @param aMethod
     * @return the signature
     */
    public abstract MethodSignature createMethodSignature(Method aMethod, boolean aServiceCreationFlag);

    /**
     * Create an OperationInfo
     */
    public abstract OperationInfo createOperationInfo();

    /**
     * Create a PortInfo
     * @param name a name for the port
     */
    public abstract PortInfo createPortInfo(String name);

    /**
     * Create a ServiceInfo
     * @param wsdlLocation
     * @param name
     */
    public abstract ServiceInfo createServiceInfo(URL wsdlLocation, QName name);
}
