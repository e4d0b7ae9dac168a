package com.jalmedex.capeconnect.soap.proxy;

import com.jalmedex.capeconnect.application.ApplicationContext;
import com.jalmedex.capeconnect.soap.proxy.authenticator.Authenticator;
import com.jalmedex.capeconnect.transport.ClientTransport;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.utils.api.IDisposable;

import java.rmi.RemoteException;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.Handler;

/**
 * Defines a generic java interface for a proxy that can be used to invoke
 * a remote SOAP server.
 **/
public interface WSProxy extends IDisposable, StubPropertyChangeListener
{
    /**
     * Represents the property set on the javax.xml.rpc.Stub to define the Application Descriptor
     * url to use to configure the connection for a Service Implementation.
     */
    String PROPERTY_APPLICATION_DESCRIPTOR_URL = "application.descriptor.url";

    /**
     * Represents the property used to declare the alternative location of the wsdl.
     */
    String PROPERTY_ALTERNATIVE_WSDL_URL = "wsdl.alternative.location.url";

    /**
     * Represents the property to access the associated javax.xml.rpc.Service object for a given Stub implementation.
     */
    String PROPERTY_JAX_RPC_SERVICE = "com.jalmedex.rpc.service";

    /**
     * Represents the property to get the application name of a JAX-RPC Stub.
     */
    String PROPERTY_APPLICATION_NAME = "application.name";

    /**
     * Returns the name of the connected application
     **/
    String getAppName ();

    /**
     * Sets the application context for this proxy.
     **/
    void setApplicationContext(ApplicationContext context);

    /**
     * Gets the application context for this proxy.
     **/
    ApplicationContext getApplicationContext ();

    /**
     * Sets this endpoint string for invoking WS requests.
     **/
    void setEndpoint(String endpointStr);

    /**
     * Sets the credentials to be inserted into outgoing requests. The protocol that is
     * actually used is implementation dependent.
     **/
    void setCallerCredentials(String username, char[] credentials);

    /**
     * Invoke a request with a specified set of call properties. This method allows specific properties that are
     * to be included in the call context to be specified.
     */
    Object invokeRequest
    (
        QName aMethodQName,
        Map aParams,
        Map outParams,
        Class aReturnClass,
        Map callProperties
    )
            throws RemoteException;

    /**
     * Same as the form above but with no extra call properties. BaseWSProxy passes an empty map
     * for them.
     */
    Object invokeRequest
    (
        QName aMethodQName,
        Map aParams,
        Map outParams,
        Class aReturnClass
    )
            throws RemoteException;

    /**
     * The authenticator is called at each encode, send and decode stage and supplies extra
     * transport headers. In BaseWSProxy a null authenticator skips all of those calls, and
     * setCallerCredentials creates an HTTP basic authenticator if none has been set.
     */
    void setAuthenticator (Authenticator authenticator);

    /**
     * Returns null until an authenticator is set or created by setCallerCredentials.
     */
    Authenticator getAuthenticator ();

    /**
     * Adds a new SOAP interceptor (javax.xml.rpc.handler.Handler)
     **/
    void addSoapInterceptor (Handler soapInterceptor);

    /**
     * Returns a list of SOAP interceptors (javax.xml.rpc.handler.Handler) currently registered
     **/
    Handler[] getSoapInterceptorList ();

    /**
     * Returns the ClientTransport object used for sending the request
     **/
    ClientTransport getTransport () throws TransportException;

    /**
     * Sets the ClientTransport object used for sending the request
     **/
    void setTransport (ClientTransport aTransport);
}
