package com.jalmedex.capeconnect.soap.proxy.dynamic;

import com.jalmedex.capeconnect.application.ApplicationContext;
import com.jalmedex.capeconnect.soap.proxy.authenticator.Authenticator;
import com.jalmedex.capeconnect.transport.ClientTransport;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.utils.api.IDisposable;

import javax.xml.rpc.handler.Handler;

/**
 * Defines a dynamic SOAP proxy. Stubs and SOAP proxies are decoupled
 * (i.e., it is not mandatory for a stub to have a SOAP proxy, and vice-versa).
 * In JAX-RPC, applications using stubs require a way to access these stubless
 * SOAP dynamic proxies.
 * <p/>
 * The interface defines available SOAP dynamic proxy methods
 * (e.g. configure the SOAP dynamic proxy instance). Stub methods/properties
 * cannot be used to configure or access the SOAP Dynamic Proxy instance 
 * associated with a stub.
 */
public interface DynSoapProxy extends IDisposable {
    /**
     * Get the application name.
     * 
     * @return The application name.
     */
    public String getAppName();
    
    /**
     * Set the endpoint.
     * 
     * @param endpoint input. The endpoint. Cannot be <code>null</code>.
     */
    public void setEndpoint(String endpoint);
    
    /**
     * Set the caller credentials.
     * 
     * @param username input. The user name. Cannot be <code>null</code>
     * @param credentials input. The credentials. Cannot be <code>null</code>.
     */
    public void setCallerCredentials(String username, char[] credentials);

    /**
     * Set the authenticator.
     * 
     * @param authenticator input. The authenticator. Cannot be <code>null</code>.
     */
    public void setAuthenticator(Authenticator authenticator);
    
    /**
     * Get the authenticator.
     * 
     * @return the authenticator.
     */
    public Authenticator getAuthenticator();
    
    /**
     * Add a SOAP interceptor.
     * 
     * @param soapInterceptor input. The SOAP interceptor. Cannot be <code>null</code>.
     */
    public void addSoapInterceptor(Handler soapInterceptor);
    
    /**
     * Get the SOAP interceptor list.
     * 
     * @return the SOAP interceptor list.
     */
    public Handler[] getSoapInterceptorList();
    
    /**
     * Get the client transport.
     * 
     * @return the transport.
     * 
     * @throws TransportException thrown if a transport configuration error occurs.
     */
    public ClientTransport getTransport() throws TransportException;
    
    /**
     * Set the client transport.
     * 
     * @param aTransport input. The transport. Cannot be <code>null</code>.
     */
    public void setTransport(ClientTransport aTransport);
    
    /**
     * Get the application context for the target application.
     * 
     * @return the application context.
     */
    public ApplicationContext getApplicationContext();
}
