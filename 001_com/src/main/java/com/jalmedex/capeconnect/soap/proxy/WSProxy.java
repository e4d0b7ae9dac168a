package com.jalmedex.capeconnect.soap.proxy;

import com.jalmedex.capeconnect.application.ApplicationContext;
import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.soap.proxy.authenticator.Authenticator;
import com.jalmedex.capeconnect.transport.ClientTransport;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.utils.api.IDisposable;

import java.rmi.RemoteException;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.Handler;

import org.w3c.dom.Element;

/**
 * This interface describes an object which performs Webservice soap requests. Instances of WSProxy
 * are obtained from the <code>WSProxyFactory</code>.
 */
public interface WSProxy extends IDisposable, StubPropertyChangeListener {

    /**
     * Keys for stub properties. ConcreteProxyFactory stores a URL under the descriptor and
     * alternative WSDL keys and a String under the application name key. The descriptor key is set
     * only when a descriptor is given.
     */
    String PROPERTY_APPLICATION_DESCRIPTOR_URL = "application.descriptor.url";
    String PROPERTY_ALTERNATIVE_WSDL_URL = "wsdl.alternative.location.url";
    String PROPERTY_JAX_RPC_SERVICE = "com.jalmedex.rpc.service";
    String PROPERTY_APPLICATION_NAME = "application.name";
    String PROPERTY_PORT_NAME = "com.jalmedex.rpc.portname";
    String PROPERTY_SERVICE_NAME = "com.jalmedex.rpc.servicename";
    String PROPERTY_TRANSPORT_DECORATOR = "com.jalmedex.transport.decorator";

    /**
     * Return the name of this WsProxy
     */
    String getAppName();

    /**
     * Set the application context for this proxy
     */
    void setApplicationContext(ApplicationContext appCtx);

    /**
     * Return the application context
     */
    ApplicationContext getApplicationContext();

    /**
     * The endpoint we are communicating with
     */
    void setEndpoint(String endpoint);

    /**
     * Set the caller credentials.
     */
    void setCallerCredentials(String callerName, char[] credentials);

    /**
     * Perform an operation on the remote Service. If the remote call got a response it will be returned.
     * In the case of an exception the exception will be thrown.
     *
     * @param op          The name of the operation to invoke
     * @param arguments   The arguments to pass to this method
     * @param outParams   These are the output parameters i.e. also In/Out parameters
     * @param returnType  The return type of the Java method this is invoked from
     * @param extraParams Additional context values for the call
     * @return An object containing the return payload.
     * @throws RemoteException Indicates that there was an execption that has not been converted to a real Java Exception.
     */
    Object invokeRequest(QName op, Map arguments, Map outParams, Class returnType, Map extraParams) throws RemoteException;

    /**
     * Perform an operation on the remote Service. If the remote call got a response it will be returned.
     * In the case of an exception the exception will be thrown.
     *
     * @param op         The name of the operation to invoke
     * @param arguments  The arguments to pass to this method
     * @param outParams  These are the output parameters i.e. also In/Out parameters
     * @param returnType The return type of the Java method this is invoked from
     * @return An object containing the return payload.
     * @throws RemoteException Indicates that there was an execption that has not been converted to a real Java Exception.
     */
    Object invokeRequest(QName op, Map arguments, Map outParams, Class returnType) throws RemoteException;

    /**
     * Perform an operation on the remote Service. If the remote call got a response it will be returned.
     * In the case of an exception the exception will be thrown. This method lets the caller specify
     * the raw body to send.
     *
     * @param op                The name of the operation to invoke
     * @param preparedElements  The raw soapbody elements to send
     * @param headers           The headers to send
     * @return An array of element object containing the response body.
     * @throws RemoteException Indicates that there was an execption that has not been converted to a real Java Exception.
     */
    Element[] invokeRequest(QName op, Element[] preparedElements, Map headers) throws RemoteException;

    /**
     * Set the authenticator for this proxy
     */
    void setAuthenticator(Authenticator authenticator);

    /**
     * Access the Authenticator associated with this proxy
     *
     * @return the Authenticator
     */
    Authenticator getAuthenticator();

    /**
     * Add a Soap Interceptor to this proxy.
     *
     * @param in the interceptor to add
     */
    void addSoapInterceptor(Handler in);

    /**
     * Access the SOAP interceptor list on this proxy
     * @return the list
     */
    Handler[] getSoapInterceptorList();

    /**
     * Access the transport underlying this soap proxy
     *
     * @throws TransportException if the transport cannot be obtained
     */
    public ClientTransport getTransport() throws TransportException;

    /**
     * Set a pre-constructed transport for this proxy.
     *
     * @param transport the transport to use
     */
    public void setTransport(ClientTransport transport);

    /**
     * Access the request callcontext for this proxy
     */
    public CallContext getRequestCallContext();

    /**
     * Access the response CallContext for this proxy
     */
    public CallContext getResponseCallContext();

}
