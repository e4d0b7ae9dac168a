package com.jalmedex.capeconnect.soap.proxy.dynamic;

import com.jalmedex.capeconnect.application.ApplicationInitException;
import com.jalmedex.capeconnect.application.config.ApplicationDescriptor;
import com.jalmedex.capeconnect.application.config.Wsdl;
import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.application.metadata.ServiceInfo;
import com.jalmedex.capeconnect.rpc.ServiceImpl;
import com.jalmedex.capeconnect.soap.proxy.StubPropertyChangeListener;
import com.jalmedex.capeconnect.soap.proxy.WSProxy;
import com.jalmedex.capeconnect.soap.proxy.WSProxyFactory;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.Stub;

/**
 * Service invocation handler.
 * <p/>
 * This implementation method handles dynamic proxies of services. We determine
 * the service operation QName from the dynamic proxy information and form the
 * SOAP message and send this to the transport as specified by the client configuration
 * settings.
 * <p/>
 * The incoming invoke call accepts (from the generated dynamic proxy code), the
 * proxy instance, the invoked method and the actual parameters passed from the
 * invoked method.
 */
public class ServiceInvocationHandler implements InvocationHandler, StubPropertyChangeListener {
    /**
     * Stub property names read during initialization. Setting them through the stub can start
     * initialization in propertyChanged.
     */
    public static final String PROPERTY_APPLICATION_NAME = "application.name";
    public static final String PROPERTY_APPLICATION_DESCRIPTOR_URL = "application.descriptor.url";
    public static final String PROPERTY_ALTERNATIVE_WSDL_URL = "wsdl.alternative.location.url";
    
    private static final I18NHelper resources = 
    	I18NHelper.getInstance(ServiceInvocationHandler.class);

    private static final Logger logger = LogControl.getLogger(ServiceInvocationHandler.class);
    
    /**
     * Method name to operation QName overrides, taken from the stub's BINDING_DATA property once,
     * at initialization.
     */
    private Map bindingData;
    private final StubHandler stubHandler;
    private DynSoapProxyHandler dynSoapProxyHandler;
    private Class proxy;
    private ServiceImpl service;
    
    /**
     * Create the instance with the associated dynamic proxy class.
     * 
     * @param aClass input. The associated dynamic Proxy. Can be <code>null</code>.
     */
    public ServiceInvocationHandler(final Class aClass) {
        this.proxy = aClass;
        stubHandler = new StubHandler();
        // This handler listens to its own stub handler, so property changes can bind a service or
        // start initialization.
        stubHandler.registerListener(this);
    }

    /**
     * Create the instance. This is equivalent to passing <code>null</code>
     * to the parameterised constructor.
     */ 
    public ServiceInvocationHandler() {
        this(null);
    }
    
    /**
     * Invoke the named method. 
     * 
     * @param proxy input. The proxy object which defines the method.
     * @param method input. The invoked method. Cannot be <code>null</code>.
     * @param args input. The array of method arguments.
     * 
     * @throws Throwable thrown in case of errors.
     */
    public Object invoke(final Object proxy, 
    					 final Method method, 
    					 final Object[] args) throws Throwable {
        final Class declaringClass = method.getDeclaringClass();
        
        if(logger.isDebugEnabled()) {
            logger.debug("invoke method name ["+method.getName()+
            			 "] declaringClass ["+declaringClass.getName()+"]");
        }
        
        //Method Object.equals/hashCode/toString
        if(declaringClass == Object.class) {
            // Object methods run on this handler before initialization, so equals, hashCode and
            // toString never create the SOAP proxy.
            return method.invoke(this, args);
        }
        
        //Method on the stub interface. For example, _getProperty.
        if(declaringClass == Stub.class) {
            // Stub methods also bypass initialization, which lets properties such as the endpoint
            // be set before the proxy exists.
            return stubHandler.invoke(proxy, method, args);
        }

        if(!isProxyInitialized()) {
            // Initialization is lazy and happens on the first real call. It throws RemoteException
            // if neither a descriptor nor a WSDL location was set.
            initialize();
        }

        Object result = null;
        
        try {
            // This is true for DynSoapProxy and every interface it extends, such as IDisposable,
            // so dispose is also routed to the SOAP proxy handler.
            if(declaringClass.isAssignableFrom(DynSoapProxy.class)) {
                result = method.invoke(dynSoapProxyHandler, args);
            }
            else {
                result = invokeOperation(method, args);
            }
        }
        catch(Throwable t) {
            // handleInvokeException always throws, so the result below is returned only on
            // success.
            handleInvokeException(t, method.getExceptionTypes());
        }

        return result;
    }
    
    /**
     * Called when a property value changes in the stub.
     * 
     * @param property input. The property. Cannot be <code>null</code>.
     * @param value input. The property value. Can be <code>null</code>.
     * 
     * @throws RemoteException thrown if a critical error occur related to the
     *         property change.
     */
    public void propertyChanged(final String property, 
    							final Object value) throws RemoteException {
        //Do we have a new service instance that was bound to the stub?
        if(property.equals("com.jalmedex.rpc.service")) {
            // Binding a service only stores it. Initialization needs one of the artifact
            // properties to change afterwards.
            this.service = (ServiceImpl) value;
        }
        
        //Have the application artifacts been provided?
        else if(property.equals(PROPERTY_APPLICATION_DESCRIPTOR_URL) ||
           property.equals(PROPERTY_APPLICATION_NAME) ||
           property.equals(PROPERTY_ALTERNATIVE_WSDL_URL)) {
            try {
                // Initialization starts here only when a service or an application name is
                // present, the proxy is not yet built, and an endpoint address is set. Otherwise
                // it waits for the first call in invoke.
                if(service != null || 
                   (stubHandler._getProperty(PROPERTY_APPLICATION_NAME) != null)) {
                    if(!isProxyInitialized() && 
                       (stubHandler._getProperty(PROPERTY_APPLICATION_DESCRIPTOR_URL) != null ||
                        stubHandler._getProperty(PROPERTY_ALTERNATIVE_WSDL_URL) != null ||
                        stubHandler._getProperty(PROPERTY_APPLICATION_NAME) != null)) {
                        if(stubHandler._getProperty(
                        		"javax.xml.rpc.service.endpoint.address") != null) {
                            initialize();
                        }
                    }
                }
            }
            catch(RemoteException exp) {
                throw exp;
            }
        }
    }
    
    /**
     * Decode a property value as a URL.
     * 
     * @param locationObj input. The location value. Can be <code>null</code>.
     * 
     * @throws MalformedURLException thrown if the value cannot be parsed into
     *          a valid URL.
     */
    protected URL decodeLocationParameter(final Object locationObj) 
    							   throws MalformedURLException {
        URL locationURL;
        
        if(locationObj == null) {
            locationURL = null;
        }
        else if(locationObj instanceof URL) {
            locationURL = (URL) locationObj;
        }
        else if(locationObj instanceof File) {
            locationURL = ((File) locationObj).toURL();
        }
        else {
            try {
                // Strings are tried as URLs first. One without a protocol, such as conf/app.xml,
                // fails to parse and is then taken as a file path.
                locationURL = new URL(locationObj.toString());
            }
            catch(MalformedURLException mue) {
                locationURL = new File(locationObj.toString()).toURL();
            }
        }
        
        return locationURL;
    }

    /**
     * Get the SOAP proxy.
     * 
     * @param appName input. The application name. Cannot be <code>null</code>.
     * @param appDescriptor input. The application descriptor. Can be <code>null</code>
     * @param wsdl input. The WSDL descriptor. Can be <code>null</code>
     * @param endpoint input. The endpoint.
     *
     * @return the SOAP proxy.
     * 
     * @throws ApplicationInitException thrown if an initialization error occurs.
     */
    private WSProxy getSoapProxy(final String appName, 
    							 final URL appDescriptor, 
    							 final URL wsdl, 
    							 final String endpoint) 
    					  throws ApplicationInitException {
        // Missing both the descriptor and the WSDL is the only case that fails outright.
        if(appDescriptor == null) {
            if(wsdl == null) {
                throw new
                	ApplicationInitException(resources.msg("sih.error.no_wsdl_location"));
            }

            //If we have the WSDL but not the descriptor then we must create
            //a minimal descriptor.
            ApplicationDescriptor appDesc = new ApplicationDescriptor();
            Wsdl wsdlElement = new Wsdl();
            
            wsdlElement.setLocation(wsdl.toExternalForm());
            appDesc.setWsdl(wsdlElement);

            return WSProxyFactory.createSoapProxy(endpoint, 
            									  appName, 
            									  appDesc, 
            									  wsdl, 
            									  service);
        }
        else {
            if(service == null) {
                return WSProxyFactory.createSoapProxy(endpoint, 
                									  appName, 
                									  appDescriptor, 
                									  wsdl, 
                									  service);
            }
            else {
                // With both a descriptor and a bound service, appName and wsdl are not passed on.
                return WSProxyFactory.createSoapProxy(endpoint, 
                									  appDescriptor, 
                									  service);
            }
        }
    }
    
    /**
     * Initialize the handler.
     * 
     * @throws RemoteException thrown in case of errors.
     */
    private void initialize() throws RemoteException {
        if(logger.isDebugEnabled()) {
            logger.debug("InvocationHandler initialization");
        }
        
        String appName = getPropertyAsString(PROPERTY_APPLICATION_NAME);
        // A missing application name becomes an empty string, so the factory never receives null.
        appName = (appName==null) ? "" : appName;
        
        URL appDescriptor = getPropertyAsURL(PROPERTY_APPLICATION_DESCRIPTOR_URL);
        URL wsdl = getPropertyAsURL(PROPERTY_ALTERNATIVE_WSDL_URL);
        
        String endpoint = getPropertyAsString("javax.xml.rpc.service.endpoint.address");
        if(logger.isDebugEnabled()) {
            logger.debug("create SOAPProxy "+
            			 "appDescriptor ["+appDescriptor+"] wsdl ["+wsdl+
            			 "] endpoint ["+endpoint+"]");
        }
        
        try {
            WSProxy soapProxy = getSoapProxy(appName, appDescriptor, wsdl, endpoint);
            // The new proxy also listens to the stub, so later property changes reach it.
            stubHandler.registerListener(soapProxy);

            if(service == null) {
                // A service bound through the stub takes precedence over the one from the
                // application context.
                service =
                	(ServiceImpl) soapProxy.getApplicationContext().getService();
            }

            // This is assigned last in the try. If any earlier step throws, isProxyInitialized
            // stays false and the next call retries initialization.
            dynSoapProxyHandler = new DynSoapProxyHandler(soapProxy);
        }
        catch(ApplicationInitException exp) {
            throw new RemoteException(exp.getMessage(), exp);
        }

        if(logger.isDebugEnabled()) {
            logger.debug("InvocationHandler initialization complete");
        }

        //Get the method name to operation QName bindings, if any were set on the stub.
        this.bindingData = 
        	(Map) stubHandler._getProperty("BINDING_DATA");
        
        // Without bindings, every method name is looked up in the service info.
        if(this.bindingData == null) {
            this.bindingData = new HashMap(11);
        }
    }
    
    /**
     * Get a property as a String.
     * 
     * @param property input. The property name. Cannot be <code>null</code>.
     * 
     * @return the String property value or <code>null</code> if the
     *          property does not exist in the stub handler.
     */
    private String getPropertyAsString(final String property) {
        // The property must hold a String or be unset. Any other type fails with
        // ClassCastException.
        return (String) stubHandler._getProperty(property);
    }
    
    /**
     * Get a property as a URL.
     *
     * @param property input. The property name. Cannot be <code>null</code>.
     *
     * @return the property value as a URL or <code>null</code> if the
     *          property does not exist in the stub handler.
     */
    private URL getPropertyAsURL(final String property) throws RemoteException {
        try {
            Object locationObj = stubHandler._getProperty(property);
            return decodeLocationParameter(locationObj);
        }
        catch(MalformedURLException exp) {
            throw new RemoteException(
            		resources.msg("sih.error.badparamtype", property, 
            					   exp.getLocalizedMessage()));
        }
    }

    /**
     * Invoke the specified operation with the specified parameters. This will
     * extract all the parameters from the Method Object and format them for
     * transport.
     *
     * @param method the method as defined in the interface
     * @param parameters the actual parameter objects passed in to the call
     *
     * @return the operation result
     *
     * @throws RemoteException thrown if errors occur.
     */
    private Object invokeOperation(final Method method, 
    							   final Object[] parameters) 
    					    throws RemoteException {
        if(logger.isDebugEnabled()) {
            logger.debug("invokeOperation [" + method.getName() + "]");
        }

        // service is non-null here because initialize sets it when none was bound.
        ServiceInfo serviceInfo = service.getServiceInfo();
        QName operationQName = getOperationQName(method.getName(), serviceInfo);

        OperationInfo opInfo = getOperationInfo(operationQName, serviceInfo);

        ArgumentHelper argumentHelper = 
        	new ArgumentHelper(opInfo.getMethodInfo(), parameters);

        // All stub properties are sent along as call properties.
        Object result = dynSoapProxyHandler.invokeRequest(operationQName, 
                                                          argumentHelper.getInputs(),
                                                          argumentHelper.getOutputs(),
                                                          method.getReturnType(),
                                                          stubHandler.getProperties());
        // Holders are updated only after the request returns. If it throws, the caller's holders
        // are left untouched.
        argumentHelper.updateHolderValues();
        return result;
    }
    
    /**
     * Look up the operation info for the operation QName.
     * 
     * @param operationQName input. The operation QName.
     * @param serviceInfo input. The service info.
     * 
     * @return the operation info.
     * 
     * @throws RemoteException thrown if the operation is not found.
     */
    private OperationInfo getOperationInfo(final QName operationQName, 
    									   final ServiceInfo serviceInfo) 
    					   		    throws RemoteException {
        final OperationInfo operationInfo = 
        	serviceInfo.findOperation(operationQName);
        
        if(logger.isDebugEnabled()) {
            logger.debug("operationQName [" + operationQName + "] opInfo["
                                            + operationInfo + "]");
        }

        if(operationInfo == null) {
            final String ns = serviceInfo.getTargetNamespace();
            throw new RemoteException(
            		resources.msg("sih.error.no_operation", operationQName, ns));
        }

        return operationInfo;
    }

    /**
     * Get the operation QName.
     * 
     * @param methodName input. The method name. Cannot be <code>null</code>.
     * @param serviceInfo input. The service info.
     * 
     * @return the operation QName.
     * 
     * @throws RemoteException thrown in case of errors.
     */
    private QName getOperationQName(final String methodName, 
    								final ServiceInfo serviceInfo)
    						 throws RemoteException {
        // An explicit binding takes priority over looking the operation up by method name.
        QName qname = (QName) bindingData.get(methodName);
        
        if(qname == null) {
            qname = serviceInfo.findOperationQName(methodName);
        }
        
        if(qname == null) {
            final String ns = serviceInfo.getTargetNamespace();
            
            throw new RemoteException(resources
                    .msg("sih.error.no_operation", methodName, ns));
        }
        
        return qname;
    }
    
    /**
     * Method used to handle exceptions thrown by the invoke() method.
     * If the exception is a <code>RemoteException</code> whose detail is an
     * instance of one of the permitted exception classes, the detail is thrown.
     * Otherwise a <code>RemoteException</code> is thrown as is and any other
     * exception is wrapped in a <code>RemoteException</code>.
     * 
     * @param t input. The <code>Throwable</code>. Cannot be <code>null</code>.
     * @param exceptionTypes input. The list of classes which are allowed to be passed
     *         through in the case of remote exceptions.
     *         
     * @throws Throwable always.
     */
    private void handleInvokeException(final Throwable t, 
    								   final Class[] exceptionTypes) 
    					        throws Throwable {
        Throwable result = null;

        if(t instanceof RemoteException) {
            // If the method declares a checked exception and the RemoteException's detail is an
            // instance of it, the detail itself is thrown, so the caller sees the declared
            // exception.
            Throwable cause = ((RemoteException) t).detail;
            if(cause != null && exceptionTypes != null) {
                Class cls = cause.getClass();
                
                for(int i = 0; i < exceptionTypes.length; i++) {
                    if(exceptionTypes[i].isAssignableFrom(cls)) {
                        result = cause;
                        break;
                    }
                }
            }
        }
        
        if(result == null) {
            if(t instanceof RemoteException) {
                result = t;
            }
            else {
                // Anything that is not a RemoteException is wrapped in one and kept as its cause.
                result = new RemoteException(t.getMessage(), t);
            }
        }
        
        throw result;
    }
    
    /**
     * Is the proxy initialized or do we need to retrieve data from the stub?
     *
     * @return <code>true</code> if the proxy is initialized or <code>false</code>
     *     if it is not.
     */
    boolean isProxyInitialized() {
        return (dynSoapProxyHandler != null);
    }
}
