package com.jalmedex.capeconnect.soap.proxy.dynamic;

import com.jalmedex.capeconnect.application.ApplicationContext;
import com.jalmedex.capeconnect.soap.proxy.WSProxy;
import com.jalmedex.capeconnect.soap.proxy.authenticator.Authenticator;
import com.jalmedex.capeconnect.transport.ClientTransport;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.rmi.RemoteException;
import java.util.Collections;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.Handler;

/**
 * Handler for the SOAP dynamic proxy object returned by the service invocation
 * handler. Delegates all calls to the wrapped proxy.
 *
 * @see WSProxy
 */
class DynSoapProxyHandler implements DynSoapProxy {
    private static final Logger logger = LogControl.getLogger(DynSoapProxyHandler.class);
    
    /**
     * Every call on this class is forwarded here. The shown code sets it only in the constructor.
     */
    private WSProxy wsProxy;
    
    /**
     * The constructor take the Dynamic Proxy object and assigns this to
     * an internal member.
     * 
     * @param proxy - input. The dynamic proxy object. Cannot be <code>null</code>.
     */
    public DynSoapProxyHandler(final WSProxy proxy) {
        // There is no null check, so a null proxy surfaces as a NullPointerException on the first
        // forwarded call.
        wsProxy = proxy;
    }
    
    /**
     * Invoke the request by delegating to the wrapped proxy.
     * 
     * @param operationQName the operation QName. Cannot be <code>null</code>.
     * @param inParamNamesArgs the IN parameters. Cannot be <code>null</code>
     * @param outParamNamesArgs the OUT parameters. Cannot be <code>null</code>.
     * @param resultType the result type. Cannot be <code>null</code>.
     * @param callProperties the call properties. Cannot be <code>null</code>.
     * 
     * @return the result
     * 
     * @throws RemoteException thrown in case of errors
     */
    public Object invokeRequest(final QName operationQName, 
    							final Map inParamNamesArgs, 
    							final Map outParamNamesArgs, 
    							final Class resultType, 
    							final Map callProperties) throws RemoteException {
        // invokeRequest is not declared on DynSoapProxy, so it is called on this class directly
        // rather than routed by the invocation handler.
        return wsProxy.invokeRequest(operationQName, 
        							 inParamNamesArgs, 
        							 outParamNamesArgs, 
        							 resultType, 
        							 callProperties);
    }
    
    /**
     * Invoke a request with no call properties.
     * 
     * @param operationQName The operation QName.
     * @param inParamNamesArgs The IN parameters.
     * @param outParamNamesArgs The OUT parameters.
     * @param resultType The type of the result.
     * 
     * @return the result.
     * 
     * @throws RemoteException thrown in case of errors.
     */
    public Object invokeRequest(final QName operationQName, 
    							final Map inParamNamesArgs, 
    							final Map outParamNamesArgs, 
    							final Class resultType) throws RemoteException {
    	// Collections.EMPTY_MAP is immutable, so anything downstream that tries to add call
    	// properties to it fails with UnsupportedOperationException.
    	return invokeRequest(operationQName, 
    						 inParamNamesArgs, 
    						 outParamNamesArgs, 
    						 resultType, 
    						 Collections.EMPTY_MAP);
    }
    
    public String getAppName() {
        // Every forwarding method logs only its own name and never argument values, so credentials
        // and endpoints do not appear in the debug log.
        if(logger.isDebugEnabled()) {
            logger.debug("getAppName");
        }
        
        return wsProxy.getAppName();
    }
    
    public void setEndpoint(String endpoint) {
        if(logger.isDebugEnabled()) {
            logger.debug("setEndpoint");
        }
        
        wsProxy.setEndpoint(endpoint);
    }
    
    public void setCallerCredentials(String username, char[] credentials) {
        if(logger.isDebugEnabled()) {
            logger.debug("setCallerCredentials");
        }
        
        // The same char array is passed on, and this class keeps no reference to it.
        wsProxy.setCallerCredentials(username, credentials);
    }

    public void setAuthenticator(Authenticator authenticator) {
        if(logger.isDebugEnabled()) {
            logger.debug("setAuthenticator");
        }
        
        wsProxy.setAuthenticator(authenticator);
    }
    
    public Authenticator getAuthenticator() {
        if(logger.isDebugEnabled()) {
            logger.debug("getAuthenticator");
        }
        
    	return wsProxy.getAuthenticator();
    }
    
    public void addSoapInterceptor(Handler soapInterceptor) {
        if(logger.isDebugEnabled()) {
            logger.debug("addSoapInterceptor");
        }
        
        wsProxy.addSoapInterceptor(soapInterceptor);
    }
    
    public Handler[] getSoapInterceptorList() {
        if(logger.isDebugEnabled()) {
            logger.debug("getSoapInterceptorList");
        }
        
    	// Returns the wrapped proxy's array as given. Nothing here copies it.
    	return wsProxy.getSoapInterceptorList();
    }
    
    public ClientTransport getTransport() throws TransportException {
        if(logger.isDebugEnabled()) {
            logger.debug("getTransport");
        }
        
        return wsProxy.getTransport();
    }
    
    public void setTransport(ClientTransport aTransport) {
        if(logger.isDebugEnabled()) {
            logger.debug("setTransport");
        }
        
        wsProxy.setTransport(aTransport);
    }
    
    public void dispose() {
        if(logger.isDebugEnabled()) {
            logger.debug("dispose");
        }
        
        // Disposal is forwarded but the reference is kept, so later calls still reach the disposed
        // proxy.
        wsProxy.dispose();
    }
    
    public ApplicationContext getApplicationContext() {
        if(logger.isDebugEnabled()) {
            logger.debug("getApplicationContext");
        }
        
        return wsProxy.getApplicationContext();
    }
}
