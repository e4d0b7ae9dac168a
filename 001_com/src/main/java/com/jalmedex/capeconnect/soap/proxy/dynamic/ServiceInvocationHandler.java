package com.jalmedex.capeconnect.soap.proxy.dynamic;

import EDU.oswego.cs.dl.util.concurrent.FutureResult;

import com.jalmedex.capeconnect.application.ApplicationInitException;
import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.application.metadata.PortInfo;
import com.jalmedex.capeconnect.application.metadata.ServiceInfo;
import com.jalmedex.capeconnect.rpc.ServiceImpl;
import com.jalmedex.capeconnect.soap.proxy.AsyncOperationInfo;
import com.jalmedex.capeconnect.soap.proxy.WSProxy;
import com.jalmedex.capeconnect.soap.proxy.WSProxyFactory;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.exception.TypeConversionException;
import com.jalmedex.utils.types.converters.URLTypeConverter;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.Stub;
import javax.xml.rpc.handler.soap.SOAPMessageContext;

/**
 * This class routes incoming service invocations to a registered service 
 * provider.
 */
public class ServiceInvocationHandler implements InvocationHandler {

    /**
     * Property controlling the location of the application descriptor
     */    
    public static final String PROPERTY_APPLICATION_DESCRIPTOR_URL =
        "application.descriptor.url";
    
    /**
     * Property controlling the application
     */
    public static final String PROPERTY_APPLICATION_NAME =
        "application.name";

    /**
     * Read as a URL in initialize and passed on only when no ServiceImpl was supplied through the
     * stub property "com.jalmedex.rpc.service".
     */
    public static final String PROPERTY_ALTERNATIVE_WSDL_URL =
        "wsdl.alternative.location.url";
    
    private static final Logger logger = LogControl.getLogger(ServiceInvocationHandler.class);
    private static final I18NHelper resources = I18NHelper.getInstance(ServiceInvocationHandler.class);
    
    /**
     * Maps a Java method name to its operation QName. It is taken from the stub property
     * "BINDING_DATA" and stays null until initialize has run.
     */
    private Map bindingData;
        
    private final StubHandler stubHandler;
    private volatile DynSoapProxyHandler dynSoapProxyHandler;
    private volatile ApplicationInitException initError;
    private ServiceImpl service;
    
    private URLTypeConverter urlConvertor = new URLTypeConverter();   
    
    public ServiceInvocationHandler() {
        stubHandler = new StubHandler();
    }    
    
    /** 
	 * Process a method invocation on the dynamic proxy instance.
	 * 
     * The process method will be invoked on the invocation
     * handler when a method is invoked on a proxy instance that it is associated with.
     * 
     * @param proxy - the proxy instance that the method was invoked on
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
     */
	public Object invoke(Object proxy, Method method, Object[] args)
		throws Throwable {

		Class declaringClass = method.getDeclaringClass();

		if (logger.isDebugEnabled())
			logger.debug(
				"invoke method name ["
					+ method.getName()
					+ "] declaringClass ["
					+ declaringClass.getName()
					+ "]");

		// handle invocations of Object methods
		if (declaringClass == Object.class) {
			// Object methods run against this handler rather than the remote service, so they
			// never trigger initialization.
			return method.invoke(this, args);

		}

		// handle invocations of Stub methods
		if (declaringClass == Stub.class) {
			// Stub methods are handled before initialization so properties such as the endpoint
			// can be set before the proxy is built. Once the service property is present,
			// initialization happens at once.
			Object result =  this.stubHandler.invoke(proxy, method, args);
			if (canInitialize())
				initialize();
			return result;
		}

		// intialize proxy
		if (!isProxyInitialized()) {
			initialize();
			if (!isProxyInitialized())
				throw new RemoteException(initError == null ? null : initError.getMessage(), initError);
		}

		// handle invocations of DynSoapProxy methods
		Object result = null;
		
		try {
			// True when the declaring class is DynSoapProxy or one of its superinterfaces. Those
			// methods go to dynSoapProxyHandler rather than to a service operation.
			if (declaringClass.isAssignableFrom(DynSoapProxy.class))
				result = method.invoke(dynSoapProxyHandler, args);
			else
				result = invokeOperation(method, args);

		} catch (Throwable t) {
			// handleInvokeException always throws, so the return below is reached only on success.
			// Reflective calls arrive wrapped in InvocationTargetException and are rewrapped as
			// RemoteException.
			handleInvokeException(t, method.getExceptionTypes());
		}

		// complete
		return result;
	}
	/**
	 * When the stub carries a ServiceImpl, it is cached in this.service and the proxy is built
	 * against it. Otherwise the proxy is built from the application name, descriptor and WSDL
	 * URLs.
	 */
	private WSProxy getSoapProxy(String appName, URL appDescriptorURL, URL wsdlURL, String enpointURL)
	    throws ApplicationInitException {
	    
	    WSProxy result;
        if (this.service == null) {
	        this.service = (ServiceImpl) this.stubHandler._getProperty("com.jalmedex.rpc.service");
	        if (this.service == null) {
	            result = WSProxyFactory.createSoapProxy(enpointURL, appName, appDescriptorURL, wsdlURL);
	        }
	        else {
	            result = WSProxyFactory.createSoapProxy(enpointURL, appDescriptorURL, this.service);
 	        }
	    }
	    else
	        result = WSProxyFactory.createSoapProxy(enpointURL, appDescriptorURL, this.service);
	        
	   return result;
	}	
	
	/**
	 * Synchronized, with a re-check of the initialized state, so concurrent first calls build only
	 * one proxy.
	 */
	private synchronized void initialize() {
        // if already initialized, return quickly!
        if (isProxyInitialized())
            return;
            
		if (logger.isDebugEnabled())
			logger.debug("InvocationHandler initialization");

        // retrieve the appName, appDescriptor, enpointURL
        String appName = this.getPropertyAsString(PROPERTY_APPLICATION_NAME);
        // A missing application name is passed on as an empty string, never as null.
        appName = appName == null ? "" : appName;
        URL appDescriptorURL = this.getPropertyAsURL(PROPERTY_APPLICATION_DESCRIPTOR_URL);
        URL wsdlURL = this.getPropertyAsURL(PROPERTY_ALTERNATIVE_WSDL_URL);
        String enpointURL = this.getPropertyAsString(javax.xml.rpc.Stub.ENDPOINT_ADDRESS_PROPERTY);
 		if (logger.isDebugEnabled())
			logger.debug(
				"create SOAPProxy appDescriptor ["
					+ appDescriptorURL
					+ "] wsdl ["
					+ wsdlURL
					+ "] endpoint ["
					+ enpointURL
					+ "]");
        // get operation => QName mapping data
        this.bindingData = (Map)this.stubHandler._getProperty("BINDING_DATA");
        // An empty map makes getOperationQName fall back on the ServiceInfo lookup for every
        // method.
        if (bindingData == null) {
		    // no binding data - create default
		    bindingData = new HashMap(11);
        }
        // On ApplicationInitException the error is logged and kept, and dynSoapProxyHandler stays
        // null, so the next non-Object call tries initialization again.
        try {
            WSProxy soapProxy = this.getSoapProxy(appName, appDescriptorURL, wsdlURL, enpointURL);
    		this.stubHandler.registerListener(soapProxy);
    		// Without a supplied ServiceImpl, the service comes from the new proxy's application
    		// context, so invokeOperation can read its ServiceInfo.
    		if (this.service == null)
    		    this.service = (ServiceImpl) soapProxy.getApplicationContext().getService();
    		// Assigned last because isProxyInitialized tests this field, so a partial failure
    		// never counts as initialized.
    		this.dynSoapProxyHandler = new DynSoapProxyHandler(soapProxy);
    
        } catch (ApplicationInitException exp) {
            this.initError = exp;
            logger.error(exp.getMessage());
        }

		if (logger.isDebugEnabled())
			logger.debug("InvocationHandler initialization complete");
	}
	
	private String getPropertyAsString(String property) {
	    return (String)this.stubHandler._getProperty(property);
	}
	
	private URL getPropertyAsURL(String property) {
	    URL result;
        try {
            Object object = this.stubHandler._getProperty(property);
            // A value that cannot be converted to a URL yields null rather than failing
            // initialization.
            result = (URL)this.urlConvertor.convert(object, URL.class);
        } catch (TypeConversionException exp) {
            result = null;
        }
      return result;
	}
	
    /** invoke an operation on the service
     */	
	private Object invokeOperation(Method method, Object[] parameters)
	    throws RemoteException {
        
        if (logger.isDebugEnabled()) {
            logger.debug("invokeOperation ["+method.getName()+"]");
        }

        // Need a map of the current set of stub properties to pass to the
        // business method implementation
        Map stubProps = this.stubHandler.getProperties();

        SOAPMessageContext requestCtx = this.dynSoapProxyHandler.getRequestSOAPContext();
        FutureResult futureResult = null;

        // "xxxAsync" methods returning a FutureResult map to operation "xxx"
        String methodName = method.getName();
        // Only methods that also return a FutureResult (or subtype) count as asynchronous. A plain
        // method ending in "Async" keeps its full name.
        if (methodName.endsWith("Async") && FutureResult.class.isAssignableFrom(method.getReturnType())) {
            // Strips the 5 characters of "Async", e.g. "getQuoteAsync" becomes operation
            // "getQuote".
            methodName = methodName.substring(0, methodName.length() - 5);
            requestCtx.setProperty("cc.async.future", futureResult = new FutureResult());
        }
        
        ServiceInfo serviceInfo = this.service.getServiceInfo();

        QName opName = this.getOperationQName(methodName, serviceInfo);
        // If the operation has been explicitly set on the request
        // context then use it instead!
        OperationInfo opInfo = (OperationInfo)requestCtx.getProperty("_op_");
        if (opInfo == null) {
    		// Check if we have an explicit port name set and if we do,
    		// use it to find the correct operation
            String portName = (String)stubProps.get("com.jalmedex.rpc.portname");
            // A port name set on the stub restricts the lookup to that port. If the port or
            // operation is not found, the lookup falls back to the whole service.
            if (portName != null) {
                PortInfo port = serviceInfo.getPortInfo(portName);
                if (port != null) {
                    opInfo = port.findOperation(opName);
                }
            }
            if (opInfo == null) {
       			opInfo = this.getOperationInfo(opName, serviceInfo);
            }
        }
        // Asynchronous calls need an AsyncOperationInfo, so a plain one is wrapped; one that is
        // already async is reused as is.
        if (futureResult != null && !(opInfo instanceof AsyncOperationInfo)) {
            opInfo = new AsyncOperationInfo(opInfo);
        }
		// The resolved operation is published both on the request context and in the stub
		// properties.
		requestCtx.setProperty("_op_", opInfo);
		stubProps.put("_op_", opInfo);
		ArgumentHelper argumentHelper = new ArgumentHelper(opInfo.getMethodInfo(), parameters, futureResult == null);
		Map inputs = argumentHelper.getInputs();
		Map outputs = argumentHelper.getOutputs();
		Class returnType = method.getReturnType();
		Map properties = this.stubHandler.getProperties();

		Object result = dynSoapProxyHandler.invokeRequest(opName, inputs, outputs, returnType, properties);

        // asynchronous calls return the future, holders are not updated
        if (futureResult != null) {
            return futureResult;
        }
        // Holder arguments are written back only after a synchronous call returns.
        argumentHelper.updateHolderValues();

        return result;
	}

	/**
	 * Resolves the operationQName to the corresponding OperationInfo.
	 */
	private OperationInfo getOperationInfo(QName operationQName, ServiceInfo serviceInfo)
		throws RemoteException { 
        // resolve the operationQName to operationInfo
		OperationInfo opInfo = serviceInfo.findOperation(operationQName);

		if (logger.isDebugEnabled())
			logger.debug("operationQName [" + operationQName + "] opInfo[" + opInfo + "]");

		// Thrown as RemoteException so that it passes through handleInvokeException unchanged.
		if (opInfo == null) {
			String ns = serviceInfo.getTargetNamespace();
			throw new RemoteException(resources.msg("sih.error.no_operation", operationQName, ns));
		}
		
		return opInfo;
	}
	
	/**
	 * Lookup order is the stub binding data first, then the ServiceInfo. A method found in neither
	 * raises RemoteException.
	 */
	private QName getOperationQName(String methodName, ServiceInfo serviceInfo) throws RemoteException {
        // get the operationQName for the given method
        QName operationQName = (QName)bindingData.get(methodName);

        if (operationQName == null) {
            // operation to qname mapping not found,
            // fall back on the service info
            operationQName = serviceInfo.findOperationQName(methodName);
        }
        if (operationQName == null) {
            String ns = serviceInfo.getTargetNamespace();
            throw new RemoteException(resources.msg("sih.error.no_operation", methodName, ns));
        }

        return operationQName;
	}
	
	/**
	 * Always throws. A RemoteException detail is rethrown bare only if the proxied method declares
	 * a compatible type. Other RemoteExceptions pass unchanged, and any other Throwable is wrapped
	 * in a RemoteException that keeps it as the cause.
	 */
	private void handleInvokeException(Throwable t, Class[] exceptionTypes)
	    throws Throwable {

        Throwable result = null;

        // remote exceptions simply require unwrapping, trust the stub!
        if (t instanceof RemoteException) {
            Throwable cause = ((RemoteException)t).detail;

            if (cause != null && exceptionTypes != null) {
               Class cls = cause.getClass();
               for (int i = 0; i < exceptionTypes.length; i++) {
                   if (exceptionTypes[i].isAssignableFrom(cls)) {
                       result = cause;
                       break;
                   }
               }
            }
        }
        if (result == null) {
            if (t instanceof RemoteException) {
                result = t;
            } else {
                result = new RemoteException(t.getMessage(), t);
            }
        }
        throw result;
	}
    
    private boolean isProxyInitialized() {
        return this.dynSoapProxyHandler != null;
    }

    /**
     * Lets a Stub call that supplies the service property start initialization before any
     * operation is invoked.
     */
    private boolean canInitialize() {
        // an inialization stub property has been set and the
        // services proxy has not been initialized
        return (this.stubHandler._getProperty("com.jalmedex.rpc.service") != null 
                 && !this.isProxyInitialized());
    }
}
