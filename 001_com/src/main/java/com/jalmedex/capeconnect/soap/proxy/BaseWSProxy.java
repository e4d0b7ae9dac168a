package com.jalmedex.capeconnect.soap.proxy;

import com.jalmedex.capeconnect.application.ApplicationContext;
import com.jalmedex.capeconnect.application.ApplicationInitException;
import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.CallContextFactory;
import com.jalmedex.capeconnect.application.config.ApplicationDescriptor;
import com.jalmedex.capeconnect.application.impl.ApplicationContextBuilder;
import com.jalmedex.capeconnect.application.metadata.ArgumentInfo;
import com.jalmedex.capeconnect.application.metadata.InputOutputInfo;
import com.jalmedex.capeconnect.application.metadata.MetaDataException;
import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.application.metadata.PortInfo;
import com.jalmedex.capeconnect.application.metadata.ServiceInfo;
import com.jalmedex.capeconnect.application.metadata.wsdl.ServiceInfoBuilder;
import com.jalmedex.capeconnect.configstore.ConfigStore;
import com.jalmedex.capeconnect.configstore.ConfigStoreException;
import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageFactory;
import com.jalmedex.capeconnect.message.CCMessageHeaders;
import com.jalmedex.capeconnect.soap.RequestUri;
import com.jalmedex.capeconnect.soap.impl.SoapDecoderEncoderImpl;
import com.jalmedex.capeconnect.soap.impl.SoapParserWriterImpl;
import com.jalmedex.capeconnect.soap.metadata.SoapInputOutputInfo;
import com.jalmedex.capeconnect.soap.metadata.SoapOperationInfo;
import com.jalmedex.capeconnect.soap.metadata.Style;
import com.jalmedex.capeconnect.soap.proxy.authenticator.Authenticator;
import com.jalmedex.capeconnect.soap.proxy.authenticator.HttpBasicAuthenticator;
import com.jalmedex.capeconnect.soap.proxy.backend.BackendExecutor;
import com.jalmedex.capeconnect.soap.proxy.backend.BackendExecutorFactory;
import com.jalmedex.capeconnect.soap.proxy.backend.BackendHelper;
import com.jalmedex.capeconnect.soap.proxy.backend.BackendInfo;
import com.jalmedex.capeconnect.soap.saaj.SAAJUtils;
import com.jalmedex.capeconnect.transport.ClientTransport;
import com.jalmedex.capeconnect.transport.ClientTransportDecorator;
import com.jalmedex.capeconnect.transport.Endpoint;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.wscall.WSCallException;
import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.capeconnect.wscall.WSCallResponse;
import com.jalmedex.capeconnect.wscall.impl.WSCallRequestImpl;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.exception.TypeConversionException;
import com.jalmedex.utils.net.NetUtils;
import com.jalmedex.utils.types.converters.URLTypeConverter;
import com.jalmedex.xml.dom.CCElement;
import com.jalmedex.xml.utils.DOMUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.Handler;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p> This class is a base implementation of structured client proxy stub and
 * contains binding specific methods that may be overridden in derived
 * implementations.</p>
 */
public class BaseWSProxy implements WSProxy, BackendHelper {

    private static final Logger logger =
        LogControl.getLogger(BaseWSProxy.class);
    private static final I18NHelper resources =
        I18NHelper.getInstance(BaseWSProxy.class);

    private BackendInfo backendInfo = new BackendInfo();
    /**
     * Holds every request context not yet finished, across all threads. Each thread reaches its
     * own through requestContexts; this list lets dispose() reach them all.
     */
    private List requestContextList =
        Collections.synchronizedList(new LinkedList());
    private ThreadLocal requestContexts = new ThreadLocal();
    private ThreadLocal responseContexts = new ThreadLocal();
    private URLTypeConverter urlConvertor;
    private ApplicationContextBuilder builder;
    /**
     * Only the constants Boolean.TRUE and Boolean.FALSE are ever assigned, so the identity checks
     * against Boolean.TRUE hold.
     */
    private Boolean isDisposed = Boolean.FALSE;


    /**
     * <p>Create a client proxy stub.  </p>
     */
    public BaseWSProxy() {

        // The parser/writer does not depend on the application context and is set once here. The
        // decoder/encoder is set only by setApplicationContext.
        backendInfo.setSoapParserWriter(new SoapParserWriterImpl());

    }

    /**
     * <p> Should be called by subclasses to notify proxy that the specified property
     * has changed.</p>
     * @param property Name of the JAX-RPC property.
     * @param value New value of the property.
     */
    public void propertyChanged(String property, Object value) {

        // A null value leaves every property unchanged.
        if ( value == null ) {
            return;
        }

        if ( "javax.xml.rpc.service.endpoint.address".equals(property) ) {
            setEndpoint(value.toString());

        } else if ( "wsdl.alternative.location.url".equals(property) ) {

            URL wsdlURL = getURL(value, "bsp.error.invalid_wsdl_url");

            ApplicationDescriptor appdesc =
                getApplicationContext().getApplicationDescr();
            // The context is rebuilt only when the URL differs from the WSDL location in the
            // current descriptor, so setting the same value again costs nothing.
            if ( wsdlURL != null &&
                !wsdlURL.toExternalForm().equals(appdesc.getWsdl().getLocation())
            ) {
                resetApplicationContext(appdesc, wsdlURL);
            }

        } else if ( "application.descriptor.url".equals(property) ) {

            URL appDescURL = getURL(value, "bsp.error.invalid_descriptor_url");

            ApplicationDescriptor appdesc;
            try {
                ConfigStore appDescrStore =
                    ConfigStore.getConfigStore(appDescURL);
                appdesc = (ApplicationDescriptor)
                    appDescrStore.getObject(
                        "ws-application", ApplicationDescriptor.class);

            } catch (ConfigStoreException exp) {
                throw new JAXRPCException(
                    resources.msg("bsp.error.create_descriptor", exp.getMessage()),
                    exp
                );
            }

            String wsdlLocation = appdesc.getWsdl().getLocation();
            // a location without a scheme is relative to the descriptor
            if ( wsdlLocation.indexOf(':') == -1 ) {
                try {
                    wsdlLocation = NetUtils.getBaseForURL(appDescURL) + wsdlLocation;
                } catch (MalformedURLException exp) {
                    throw new JAXRPCException(resources.msg(
                        "bsp.error.descriptor.invalid_wsdl_url",
                        wsdlLocation, appDescURL)
                        , exp
                    );
                }
            }
            URL wsdlURL = getURL(wsdlLocation, "bsp.error.invalid_wsdl_url");

            resetApplicationContext(appdesc, wsdlURL);
        }
    }

    private URL getURL(Object value, String msgKey) {

        if ( urlConvertor == null ) {
            urlConvertor = new URLTypeConverter();
        }
        try {
            return (URL) urlConvertor.convert(value, URL.class);
        } catch (TypeConversionException exp) {
            throw new JAXRPCException(resources.msg(msgKey, value), exp);
        }
    }

    private void resetApplicationContext(
        ApplicationDescriptor appdesc,
        URL wsdlURL
    ) {


        if ( builder == null ) {
            builder = new ApplicationContextBuilder();
        }

        ApplicationContext ctx = getApplicationContext();
        ServiceInfo serviceInfo = null;

        try {
            ServiceInfoBuilder serviceInfoBuilder =
                new ServiceInfoBuilder(wsdlURL, appdesc.getWsdl());
            // The service name comes from the current context, so an application context must
            // already be set before the WSDL or descriptor can be swapped.
            serviceInfo = serviceInfoBuilder.buildServiceInfo(
                ctx.getServiceInfo().getName());

        } catch (MetaDataException exp) {
            throw new JAXRPCException(resources.msg(
                "bsp.error.metadata", exp.getMessage()), exp);
        }

        try {
            ApplicationContext clientCtx =
                builder.buildClientCtx(
                    ctx.getApplicationName(),
                    appdesc,
                    ctx.getBaseURL(),
                    ctx.getService(),
                    serviceInfo);
            // Replacing the context also replaces the SOAP decoder/encoder, which is built from
            // that context.
            setApplicationContext(clientCtx);

        } catch (ApplicationInitException exp) {
            throw new JAXRPCException(resources.msg(
                "bsp.error.client_context", exp.getMessage()), exp);
        }

    }

    /**
     * <p>Frees this proxy and releases all of its resources.</p>
     * <p>Once a proxy has been disposed, it becomes unusable and method calls on it
     * will throw a java.rmi.RemoteException.</p>
     */
    public synchronized void dispose() {

        // dispose can be called on a disposed proxy
        if ( isDisposed == Boolean.TRUE ) {
            return;
        }

        backendInfo.dispose();

        // Contexts of calls still running on other threads are reset as well as this thread's own.
        synchronized (requestContextList) {
            Iterator iter = requestContextList.iterator();
            while ( iter.hasNext()) {
                CallContext item = (CallContext) iter.next();
                item.reset();
            }
        }

        // mark as disposed
        isDisposed = Boolean.TRUE;

    }

    /** <p>Called by the garbage collected before the proxy is garbage collected to
     * dispose resources used by the proxy. See dispose().</p>
     */
    protected void finalize() throws Throwable {
        // The finally block makes sure super.finalize() runs even if dispose() throws.
        try {
            dispose();
        } finally {
            super.finalize();
        }
    }

    /**
     * <p>Returns name of the webservice application</p>
     * @return Represents the name  of the application
     */
    public String getAppName() {
        return backendInfo.getAppCtx().getApplicationName();
    }

    /**
     * <p>Set the <code>ApplicationContext</code></p>
     * <p>An ApplicationContext contains  contains the webservice application
     * description (name, global properties)and related metadata (wsdl)</p>
     * @param context Represents the application context.
     */
    public void setApplicationContext(ApplicationContext context) {
        backendInfo.setAppCtx(context);
        backendInfo.setSoapDecoderEncoder(new SoapDecoderEncoderImpl(context));
    }

    /**
     * <p>Returns the <code>ApplicationContext</code> for this proxy</p>
     * <p>An ApplicationContext contains  contains the webservice application
     * description (name, global properties)and related metadata (wsdl)</p>
     * @return Current application settings
     * @see #setApplicationContext(ApplicationContext)
     */
    public ApplicationContext getApplicationContext() {
        return backendInfo.getAppCtx();
    }

    /**
     * <p>Sets credentials via a user name/password.</p>
     * <p>If no authenticator is set, the default authenticator is created
     * and initialised with the credentials.</p>
     * @param username Represents the login user name.
     * @param credentials Represents the login password.
     * @see #getAuthenticator()
     * @see #setAuthenticator(com.jalmedex.capeconnect.soap.proxy.authenticator.Authenticator)
     */
    public void setCallerCredentials(
        String username,
        char[] credentials
    ) {
        try {

            Authenticator authenticator =
                backendInfo.getAuthenticator();
            // The default authenticator comes from the overridable $_createDefaultAuthenticator.
            // Any failure, including one from init, is logged and rethrown as a RuntimeException.
            if ( authenticator == null ) {
                backendInfo.setAuthenticator(
                    authenticator = $_createDefaultAuthenticator()
                );
            }
            authenticator.init(username, credentials);

        } catch (Exception initError) {

            String errorMsg =
                resources.msg(
                    "bsp.error.authenticator_init_error",
                    initError.toString()
                );
            logger.error(errorMsg, initError);

            throw new RuntimeException(errorMsg);
        }

    }

    /**
     * <p>Sets the address of the proxy endpoint. It is used by the
     * proxy calls.</p>
     * @param endpointStr url Represents url of the webservice endpoint.
     */
    public void setEndpoint(String endpointStr) {

        String endpointString = backendInfo.getEndpointString();

        // Setting the same endpoint is a no-op. Setting null clears it, and later calls then fail
        // with bsp.error.no_endpoint.
        if (
            endpointString != null &&
            endpointString.equals(endpointStr)
        ) {
            /* same endpoint - do nothing */
            return;
        }
        backendInfo.setEndpointString(endpointStr);

    }

    public Object invokeRequest(
        QName aMethodQName,
        Map inParamNamesArgs,
        Map outParamNamesArgs,
        Class resultType
    ) throws RemoteException {

        return invokeRequest(
            aMethodQName,
            inParamNamesArgs,
            outParamNamesArgs,
            resultType,
            Collections.EMPTY_MAP
        );
    }

    /**
     * <p>Generic method invocation. Arguments are passed as java.lang.Map and
     * result as java.lang.Object.</p>
     * <p>Types of the provided arguments must be compatible with the expected types as specified
     * in the WSDL.</p>
     * <p>Arguments should be provided for each message part of the request for the invoked operation. The part name
     * is used as the parameter name to distinguish arguments.</p>
     * <p>The output parameters are packed in outParamNamesArgs with the part name
     * as the parameter name to distinguish between parameters.</p>
     *
     * @param aMethodQName
     * Represents operation name for the method which is to be invoked.
     * @param inParamNamesArgs
     * A map of input parameter values, with the names of the parameters as keys.
     * @param outParamNamesArgs
     * An map which will contain out parameter values.
     * @param resultType
     * Expected return type. Should be compatible with definition in WSDL
     * @param callProperties
     * A map of execution context properties for this call
     * @return
     * The result of the execution.
     * @throws RemoteException - If there are wrapped anomalies.
     */
    public Object invokeRequest(
        QName aMethodQName,
        Map inParamNamesArgs,
        Map outParamNamesArgs,
        Class resultType,
        Map callProperties
    ) throws RemoteException {

        return invokeRequest(new JavaArgRequestInvoker(
            aMethodQName,
            inParamNamesArgs,
            outParamNamesArgs,
            resultType,
            callProperties
        ));
    }

    /**
     * <p>Special type-safe method invocation using SAAJ elements.  </p>
     * @param operationName Name of the operation.
     * @param args DOM elements containing the arguments.
     * @param callProps A map of execution context properties for this call
     * @return Result elements
     * @throws java.rmi.RemoteException - If there are wrapped anomalies.
     */
    public Element[] invokeRequest(
        QName operationName,
        Element[] args,
        Map callProps
    ) throws RemoteException {

        return (Element[]) invokeRequest(
            new DOMElementRequestInvoker(
                operationName,
                args,
                callProps
            )
        );
    }

    /**
     * The call runs inside doPrivileged, so it uses the permissions of this class's protection
     * domain, not only those of its callers. A RemoteException thrown inside arrives wrapped in
     * PrivilegedActionException and is rethrown unchanged; any other checked exception is wrapped.
     */
    Object invokeRequest(final RequestInvoker invoker)
        throws java.rmi.RemoteException {

        try {
            Object result =
                AccessController.doPrivileged(
                    new PrivilegedExceptionAction(){
                        public Object run() throws RemoteException {
                            return $_doInvokeRequest(invoker);
                        }
                    }
                );
            return result;
        } catch (PrivilegedActionException e) {

            Exception ex = e.getException();
            if ( ex instanceof RemoteException ) {
                throw (RemoteException) ex;
            } else {
                throw new RemoteException(
                    resources.msg(
                        "bsp.error.request_failed",
                        ex.getMessage()
                    ),
                    ex
                );
            }
        }
    }


    /**
     * <p>Gets the transport that will be used to communicate with the backend service.</p>
     * <p>This API is intended for clients requiring low level access to the transport.</p>
     * @return The backend transport to be used.
     * @throws com.jalmedex.capeconnect.transport.TransportException - If problems
     * occur while getting the transport.
     */
    public synchronized ClientTransport getTransport()
        throws TransportException {

        return backendInfo.getTransport();

    }

    /** <p> Returns the backend endpoint, without synchronization. For
     * non-public worker methods only.</p>
     */
    protected Endpoint $_getEndpoint() throws TransportException {
        // Not synchronized, unlike getTransport().
        return backendInfo.getEndpoint();
    }

    /**
     * <p>Sets a client transport instance to communicate with the backend service.</p>
     * <p>This method can be used for changing transports dynamically.</p>
     * <p>This API is intended for clients requiring low level access to the transport.</p>
     * @param aTransport Current client transport.
     */
    public synchronized void setTransport(ClientTransport aTransport) {
        backendInfo.setTransport(aTransport);
    }

    /**
     * <p>Set or changes the current authenticator.</p>
     * <p>This method can be used to programmatically replace the default
     * authenticator with a custom one.</p>
     * <p>This API is intended for clients requiring low level access to the
     * authenticators.</p>
     * @param authenticator The current authenticator.
     */
    public void setAuthenticator(Authenticator authenticator) {
        backendInfo.setAuthenticator(authenticator);
    }

    /**
     * <p>Gets the current authenticator used by the
     * proxy.</p>
     * <p>This API is intended for clients requiring low level access to the
     * authenticators.</p>
     * @return The current authenticator.
     */
    public Authenticator getAuthenticator() {
        return backendInfo.getAuthenticator();
    }

    /**
     * <p>Adds a soap user interceptor.</p>
     * <p>Stores the soap interceptor in the backend information of the proxy.</p>
     * @param soapInterceptor The soap interceptor.
     */
    public void addSoapInterceptor(Handler soapInterceptor) {
        backendInfo.addSoapInterceptor(soapInterceptor);
    }

    /**
     * <p>Returns a list of current soap interceptors
     * @return A list with the current soap interceptors
     */
    public Handler[] getSoapInterceptorList() {
        return backendInfo.getSoapInterceptors();
    }

    /**
     * <p>Returns a context where request properties are stored and transferred</p>
     * <p>CallContext implements a map object of extended properties that are
     * transferred between the client and webservices.</p>
     * <p>This API is intended for clients requiring low level access to the
     * transport..</p>
     *
     * @see CallContext
     */
    public CallContext getRequestCallContext() {

        // The request context is created lazily, once per thread. It is registered in
        // requestContextList so dispose() can reset contexts still held by other threads.
        CallContext result = (CallContext) requestContexts.get();

        if ( result == null ) {

            result = CallContextFactory.createCallContext();
            result.setProperty(
                "_a_c_",
                backendInfo.getAppCtx()
            );
            requestContextList.add(result);
            requestContexts.set(result);
        }

        return result;
    }

    private void resetResponseContext() {

        CallContext context = getResponseCallContext();
        if ( context != null ) {
            context.reset();
        }
        // Cleared so that getResponseCallContext() returns null while a call is in progress.
        responseContexts.set(null);

    }

    /**
     * <p>Returns a response context where response properties are stored.</p>
     * <p>CallContext implements a map object of extended properties that are
     * transferred between the client and webservices.</p>
     * <p>This method will only return a context after a webservice method has been
     * invoked.</p>
     * <p>This API is intended for clients requiring low level access to the
     * transport.</p>
     *
     * @see CallContext
     */
    public CallContext getResponseCallContext() {
        // This is per thread: it holds the request context of the last call finished on this
        // thread, and is null before that.
        return (CallContext) responseContexts.get();
    }

    /** <p> Internal construction of the default authenticator. </p> */
    protected Authenticator $_createDefaultAuthenticator() throws Exception {
        HttpBasicAuthenticator auth =
        new HttpBasicAuthenticator();
        return auth;
    }

    /**
     * <p>Prepares the call context for the operation and runs the invoker.</p>
     */
    protected Object $_doInvokeRequest(
        RequestInvoker invoker
    ) throws RemoteException {

        if ( isDisposed == Boolean.TRUE ) {
            throw new RemoteException(resources.msg("bsp.error.proxy.disposed"));
        }

        // The previous response context is cleared before the endpoint check. A call that fails
        // with no endpoint therefore leaves getResponseCallContext() returning null on this
        // thread.
        resetResponseContext();

        String endpointString = backendInfo.getEndpointString();
        if ( endpointString == null ) {
            throw new RemoteException(resources.msg("bsp.error.no_endpoint"));
        }

        // The caller's current context is saved so the finally block can restore it. This keeps a
        // call made from inside another call from leaving its own context installed.
        CallContext _initialCallCtx = CallContextFactory.getCurrentContext();

        // Get or create the request call context of this thread
        CallContext ctx = getRequestCallContext();
        ApplicationContext appCtx = backendInfo.getAppCtx();
        try {

            // These checks sit inside the try so their IllegalStateException reaches the caller as
            // a RemoteException.
            if ( appCtx == null ) {
                throw new IllegalStateException(
                    resources.msg("bsp.error.no_app_context"));
            }

            ServiceInfo _serviceInfo = appCtx.getServiceInfo();
            if (_serviceInfo == null) {
                throw new IllegalStateException(
                    resources.msg("bsp.error.no_wsdl_port_info"));
            }

            // Add call properties
            Map props = invoker.getCallProperties();
            // Caller properties are copied in before "_a_c_" is set, so a caller-supplied "_a_c_"
            // is always overwritten. A caller-supplied "_op_" or "com.jalmedex.rpc.portname"
            // steers the operation lookup below.
            for ( Iterator entries = props.entrySet().iterator();
                entries.hasNext(); ) {
                Map.Entry entry = (Map.Entry) entries.next();
                ctx.setProperty(
                    (String) entry.getKey(),
                    entry.getValue()
                );
            }

            // Add application context
            ctx.setProperty("_a_c_", appCtx);

            // Make it available via thread local
            CallContextFactory.setCurrentContext( ctx );

            QName opName = invoker.getOpName();

            // look up the current operation info
            OperationInfo _operation = (OperationInfo)
                ctx.getProperty("_op_");
            // The operation is resolved in this order: a preset "_op_" property, then the named
            // port if that port exists, then the whole service. A missing operation ends in
            // IllegalStateException, which is wrapped as a RemoteException.
            if ( _operation == null ) {

                String portName = (String)
                    ctx.getProperty("com.jalmedex.rpc.portname");
                if ( portName != null ) {
                    PortInfo port = _serviceInfo.
                    getPortInfo(portName);
                    if ( port != null ) {
                        _operation = port.findOperation(opName);
                    }
                }
                if ( _operation == null ) {
                    _operation = _serviceInfo.
                    findOperation(opName);
                }
            }

            if ( _operation == null ) {
                throw new IllegalStateException(
                    resources.msg("bsp.error.no_operation_info",opName));
            }

            // if there is a soap action then convert it to a request URI
            // and store in the call context
            if ( _operation instanceof SoapOperationInfo ) {
                // A soap action is stored as a request URI under "_r_u_" for use further down the
                // call.
                String _soapAction = ((SoapOperationInfo) _operation).getSoapAction();
                if ( _soapAction != null ) {
                    ctx.setProperty(
                        "_r_u_",
                        RequestUri.createFrom(_soapAction)
                    );
                }
            }

            // Save the application context and the current operation in the context
            ctx.setProperty("_a_c_", appCtx);
            ctx.setProperty("_op_", _operation);

            // Save the port info in the context
            ctx.setProperty(
                "_port",
                _operation.getBindingInfo().getPortInfo()
                );

            Object result = invoker.invoke(_operation, ctx);

            // an exception stored in the context during the call is rethrown
            Exception messageException = (Exception) ctx.getProperty("_msg_exc_");
            if ( messageException != null ) {
                throw messageException;
            }

            return result;

        } catch (RemoteException aRE) {
            // RemoteException passes through unchanged; every other exception is wrapped with its
            // message.
            throw aRE;

        } catch (Exception anExc) {

            throw new RemoteException(resources.msg(
                "bsp.error.soap_fault_returned", anExc.getMessage()), anExc
            );
        } finally {
            // Reset to initial call context and exit
            CallContextFactory.setCurrentContext( _initialCallCtx );
            // The finished request context becomes this thread's response context, and the request
            // slot is cleared. The next call on this thread therefore starts with a fresh request
            // context and does not inherit the properties of this one.
            responseContexts.set(ctx);
            requestContexts.set(null);

            // when the request has completed, we clean up the reference
            synchronized (requestContextList) {
                for (Iterator iter = requestContextList.iterator(); iter.hasNext();) {
                    CallContext item = (CallContext) iter.next();
                    if ( item == ctx ) {
                        iter.remove();
                        break;
                    }
                }
            }
        }

    }

    /** <p> Main invocation method. If this does not meet the needs of the
     * caller, then it will need to override this method.</p>
     * @param callContext This is the current invocation context.
     * @param request This is the request object to send.
     */
    protected WSCallResponse $_processRequest(
        CallContext callContext,
        WSCallRequest request
    ) throws Exception {

        String endpointString = backendInfo.getEndpointString();
        // The executor is looked up on every call from the current endpoint string, so changing
        // the endpoint takes effect on the next call.
        BackendExecutor executor = lookupExecutor(endpointString);
        WSCallResponse _response =
            executor.execute( this, callContext, request);
        return _response;
    }

    /**
     * <p>Looks up a backend executor.</p>
     * <p>Override the following method if you need to change the executor to a
     * proxy specific availability model.  </p>
     * @param uri Represents uri endpoint, required for look up of suitable handler.
     */
    protected BackendExecutor lookupExecutor(String uri) {

        return BackendExecutorFactory.getBackendFor(uri);

    }

    /** <p>Special method used by the backed executor for acquiring current
     * backend configuration information.</p>
     * @return The backend information used for sending and receiving the
     *         current soap/wsdl request/response pair.
     */
    public BackendInfo $_getBackendInfo() {
        return backendInfo;
    }

    /** <p>Process the SOAP message may invoke interceptors.</p>
     * <p>Uses values stored in BackendInfo to determine behavior.</p>
     * @param callContext This is the current invocation context.
     * @param messageContext This is the soap message to send.
     * @param isOneWayrequest Determines whether this is a one-way request.
     * @return The response message.
     */
    public SOAPMessageContext $_processSoapMessage(
        CallContext callContext,
        SOAPMessageContext messageContext,
        boolean isOneWayrequest
    ) throws Exception {

        // Encode the outbound soap message into a text message
        CCMessage _requestMsg = $_encodeSoapToText(callContext, messageContext);

        // Allow the authenticator to process the outbound text message
        Authenticator authenticator = backendInfo.getAuthenticator();
        if ( authenticator != null ) {
            authenticator.afterEncodeRequest(_requestMsg);
        }

        // Send the outbound message to the server and get a text response.
        // Special processing for oneway requests (i.e. return null response)
        CCMessage _responseMsg = null;
        try {
            _responseMsg = $_doSend(_requestMsg, isOneWayrequest);

        } catch( RemoteException e ) {

            // If there is a fault, it might be handled by the interceptor
            boolean errorConsumed =
                $_callSoapInterceptorFaultCallbacks(
                    e,
                    -1,
                    callContext
                );
            if (! errorConsumed ) {
                throw e;

            } else {
                // The exception is consumed, the call context is returned
                // as the response context
                callContext.removeProperty("_msg_exc_");
                return (SOAPMessageContext) callContext;
            }
        }

        // Allow the authenticator to process the inbound text message
        if ( authenticator != null ) {
            authenticator.beforeDecodeResponse(_responseMsg);
        }

        // Convert the text response into a soap message and return
        return $_decodeTextToSoap(_responseMsg);
    }

    /** <p>Special method used internally for calling interceptors
     * both before and after remote invocation.</p>
     * @param inbound true for requests, false for responses
     * @param startPosition start position, -1 for end
     * @param soapContext Message context.
     * @return The calling position of the handler
     */
    public int $_callSoapInterceptors(
        boolean inbound,
        int startPosition,
        SOAPMessageContext soapContext
    ) throws Exception {

        // With inbound true, handlers run forward from startPosition, and the index of the first
        // handler returning false is returned. Otherwise handleResponse runs backward from
        // startPosition-1, or from the last handler when startPosition is -1, and its result is
        // ignored. With three handlers, a forward pass from 0 returns 3, or 1 if handler 1 returns
        // false. A backward pass from -1 calls handlers 2, 1, 0 and returns -1.
        Handler[] soapInterceptors = backendInfo.getSoapInterceptors();
        int numInterceptors = soapInterceptors.length;
        int i = startPosition;
        if ( i == -1 ) {
            i = numInterceptors;
        }

        Handler interceptor = null;
        try {
            boolean shouldContinue = true;
            if (inbound) {
                for ( ; i<numInterceptors;i++) {
                    interceptor = soapInterceptors[i];
                    shouldContinue =
                        interceptor.handleRequest(soapContext);
                    if ( ! shouldContinue ) {
                        return i;
                    }
                }
            } else {
                for ( ; --i>=0;) {
                    interceptor = soapInterceptors[i];
                    interceptor.handleResponse(soapContext);
                }
            }
            return i;

        } catch( Exception error ) {

            logger.error(
                resources.msg(
                    "bsp.error.interceptor_error",
                    new Integer(i),
                    interceptor.getClass().getName(),
                    error.getLocalizedMessage()
                ),
                error
            );

            // Interceptors are never allowed to consume errors
            throw error;
        }

    }

    /** <p>Special method used internally for error sending error
     * message context to interceptors.</p>
     * @param error This is the error to register.
     * @param startPosition Start position, -1 for end.
     * @param soapContext This is the original message context for the invocation attempt.
     * @return true if an interceptor consumed the error.
     */
    public boolean $_callSoapInterceptorFaultCallbacks(
        Throwable error,
        int startPosition,
        CallContext soapContext
    ) {

        // Fault callbacks run backward from startPosition, like the response pass. The first
        // handler returning false stops the loop and marks the error as consumed. If errorToSoap
        // fails, or there are no handlers, the error is reported as not consumed.
        Handler[] soapInterceptors = backendInfo.getSoapInterceptors();
        int numInterceptors = soapInterceptors.length;
        if ( numInterceptors == 0 ) {
            // Exit asap
            return false;
        }

        SOAPMessageContext errorContext = null;
        try {
            errorContext =
                backendInfo
                    .getSoapDecoderEncoder()
                    .errorToSoap(
                        (SOAPMessageContext) soapContext, error
                    );
        } catch(SOAPException e) {

            logger.error(
                resources.msg(
                    "bsp.error.encoding_exception",
                    error.getLocalizedMessage()
                ),
                error
            );

            return false;
        }

        boolean shouldContinue = true;
        int i = startPosition;
        if ( i == -1 ) {
            i = numInterceptors;
        }
        Handler interceptor = null;
        try {
            for ( ; --i>=0; ) {
                interceptor = soapInterceptors[i];
                shouldContinue =
                    interceptor.handleFault(errorContext);
                if ( ! shouldContinue ) {
                    break;
                }
            }

        } catch( Exception hi ) {
            // A handler that throws here is only logged. The result then comes from the last value
            // returned before the throw, which is true if no handler had returned yet.
            logger.error(
                resources.msg(
                    "bsp.error.interceptor_error",
                    new Integer(i),
                    interceptor.getClass().getName(),
                    error.getLocalizedMessage()
                ),
                error
            );
        }

        return ! shouldContinue;
    }

    /** <p>Gets custom transport headers.</p>
     * <p>This method can be overwritten to supply custom transport
     * headers for the transport exchange - otherwise returns null.</p>
     * @return Properties object which define name, value pairs for
     * transport headers
     */
    public Properties $_getCustomTransportHeaders() {
        // Override this to add transport headers; null or an empty set adds none.
        return null;
    }

    /** <p>Creates a WSCallRequest.</p>
     * <p>Factory method for high-level request, which is typically
     * used internally by implementations of invokeRequest() but may
     * be accessed directly.</p>
     * @param aOperationInfo Operation meta data information.
     * @param aCallCtx A per invocation context.
     * @param inParamNamesArgs Request parameters.
     */
    public WSCallRequest $_createRequest(
        OperationInfo aOperationInfo,
        CallContext aCallCtx,
        Map inParamNamesArgs
    ) throws WSCallException {

        WSCallRequest _request =
            new WSCallRequestImpl(
                backendInfo.getAppCtx().getApplicationName(),
                aOperationInfo.isOneWay(),
                aCallCtx,
                aOperationInfo.getBindingInfo().getInterfaceName(),
                aOperationInfo.getMethodInfo()
            );

        InputOutputInfo _inputInfo = aOperationInfo.getInput();
        if (_inputInfo != null) {

            // get the ordered arguments
            ArgumentInfo[] _inputArgs = _inputInfo.getArgs();
            // Parameters are added in the WSDL argument order, looked up by part name. A part
            // missing from the map is added as null, and inParamNamesArgs must be non-null
            // whenever the input has arguments.
            for (int i = 0; i<_inputArgs.length; i++) {
                _request.addParameter(
                    inParamNamesArgs.get(_inputArgs[i].getPartName())
                );
            }
        }
        return _request;

    }

    /** <p>Add custom transport headers for the transport exchange.</p>
     * @param requestMsg
     */
    private final void $_addCustomTransportHeaders(CCMessage requestMsg) {

        Properties customTransportHeaders = $_getCustomTransportHeaders();
        if ( customTransportHeaders != null && customTransportHeaders.size() > 0 ) {
            $_doAddCustomTransportHeaders(requestMsg, customTransportHeaders);
        }
    }

    /** <p>Do the actual work to add custom transport headers for the transport exchange.</p>
     * @param requestMsg
     * @param customTransportHeaders
     */
    private final void $_doAddCustomTransportHeaders(
        CCMessage requestMsg, Properties customTransportHeaders
    ) {

        if ( customTransportHeaders != null &&
            customTransportHeaders.size() > 0 ) {

            CCMessageHeaders headers = requestMsg.getHeaders();

            // Now set them all...
            for (
                Iterator iter = customTransportHeaders.entrySet().iterator();
                iter.hasNext();
            ) {

                // Keys and values must be Strings. A Properties entry stored through put with
                // another type fails the cast here.
                Map.Entry entry = (Map.Entry) iter.next();
                String _key = (String) entry.getKey();
                String _value = (String) entry.getValue();
                headers.setHeader(_key, _value);
                if ( logger.isDebugEnabled() ) {
                    logger
                        .debug("Adding custom transport header: name=["+_key+
                            "] value=["+_value+"]");
                }
            }
        }
    }

    /** <p>Converts WSCallResponse to result type and output
     * parameter values</p>
     * <p>Factory method for backend response.
     * This method is responsible for converting
     * the WSCallResponse object which represents a succesful return from the
     * backend into an object which represents the return type from the proxy.
     * </p>
     * @param response WSCallResponse that is returned from the service.
     * @param anOperation Operation meta data information.
     * @param resultType Result Class type.
     * @param outParamNamesArgs
     * @return Result Object
     */
    public Object $_convertResponse(
        WSCallResponse response,
        OperationInfo anOperation,
        Class resultType,
        Map outParamNamesArgs
    ) throws WSCallException {

        Object _resultValue = null;

        InputOutputInfo _outputInfo = anOperation.getOutput();
        if (_outputInfo != null) {
            int _index = 0;

            // if the method does not return void then the first parameter
            // should be the result of the method
            if (
                resultType != null
                && !Void.TYPE.equals(resultType)
                && !Void.class.equals(resultType)
                && !"void".equals(resultType.getName())
            ) {
                // The first output argument is taken to describe the return value, so its info is
                // skipped in the loop below.
                _resultValue = response.getParameter(_index++);
            }

            // get the other arguments
            ArgumentInfo[] _outputArgs = _outputInfo.getArgs();

            // The same counter indexes both the response parameters and the output argument infos.
            // With output args [r, a, b] and a non-void result, r takes parameter 0, and a and b
            // are put under their part names from parameters 1 and 2. With a void result, r, a and
            // b all go into outParamNamesArgs.
            for (
                ;
                _index<_outputArgs.length;
                _index++
            ) {
                outParamNamesArgs.put(
                    _outputArgs[_index].getPartName(),
                    response.getParameter(_index)
                );
            }
        }

        return _resultValue;
    }

    /**
     * <p>Converts a backend error.</p>
     * <p>The default implementation returns the error unchanged.</p>
     * @param error Current error instance.
     * @return Current error instance.
     */
    public Throwable $_convertError(Throwable error) {
        // Override this to map backend errors; a RemoteException result is rethrown unwrapped by
        // the caller.
        return error;
    }

    /** <p>Send a text message to the backend.</p>
     * @param requestMsg Text message to be sent
     * @param isOneWayrequest this is a one-way request
     * @return A CCMessage response.
     */
    public CCMessage $_doSend(
        CCMessage requestMsg,
        boolean isOneWayrequest
    ) throws RemoteException
    {

        // Save the transport headers
        $_addCustomTransportHeaders(requestMsg);

        Authenticator authenticator = backendInfo.getAuthenticator();
        if ( authenticator != null ) {
            Properties extraTransportHeaders;
            try {
                extraTransportHeaders = authenticator.getTransportHeaders();
            } catch(Exception exp) {
                throw new RemoteException(
                    resources.msg("bsp.error.extra_headers"), exp);
            }
            if ( extraTransportHeaders != null &&
                extraTransportHeaders.size() > 0 ) {
                $_doAddCustomTransportHeaders(requestMsg, extraTransportHeaders);
            }
        }

        // Set the proper destination
        ClientTransport transport;
        try {
            transport = backendInfo.getTransport();

        } catch(TransportException exp) {
            throw new RemoteException(
                resources.msg("bsp.error.client_transport"), exp);

        }

        if (requestMsg.getCallContext() != null) {
            // A decorator found in the call context is given the current transport on every send
            // and is then used in its place.
            ClientTransportDecorator decorator = (ClientTransportDecorator)
                requestMsg.getCallContext().getProperty("com.jalmedex.transport.decorator");
            if (decorator != null) {
                decorator.setTransport(transport);
                transport = decorator;
            }
        }

        // Send the message
        CCMessage _result = null;
        try {
            // A one-way request sends without waiting for a reply and returns null.
            if (isOneWayrequest) {
                transport.send(backendInfo.getEndpoint(), requestMsg);
            } else {
                _result =
                    transport.sendAndReceive(backendInfo.getEndpoint(), requestMsg);
            }
        } catch(TransportException exp) {
            throw new RemoteException(resources.msg("bsp.error.send_error"), exp);
        }
        return _result;

    }

    /**
     * <p>Converts a call request into a SOAP message.</p>
     * <p>Encode the call request object using the SOAP decoder</p>
     * @param request WSCallRequest that is beeing send to the service.
     * @return Converted SOAP Message
     */
    public SOAPMessageContext $_encodeCallRequestToSoap(WSCallRequest request)
        throws Exception {

        // Notify the authenticator that we're about to encode
        Authenticator authenticator = backendInfo.getAuthenticator();
        if ( authenticator != null ) {
            authenticator.beforeEncodeRequest(request);
        }

        // "_d_e" carries the endpoint string in the message context for the interceptors and other
        // code down the call.
        SOAPMessageContext _messageContext = null;

        // Convert the call request into a SOAP Message
        _messageContext =
            backendInfo.getSoapDecoderEncoder().callToSoap(request);

        _messageContext.setProperty("_d_e",
            backendInfo.getEndpointString()
        );

        // Call interceptors:  DO THIS BEFORE MARSHALING
        $_callSoapInterceptors(true, 0, _messageContext);

        // Notify authenticator we encoded
        if ( authenticator != null ) {
            authenticator.afterEncodeSoap(_messageContext);
        }

        return _messageContext;
    }

    /**
     * <p>Converts a soap messsage to a CCMessage.</p>
     * <p>This method converts an outgoing SOAP request into a textual CCMessage
     * so that it may be sent in a transport specific manner. </p>
     */
    public CCMessage $_encodeSoapToText(
        CallContext callCtx, SOAPMessageContext _messageContext
    ) throws Exception {

        CCMessage _requestMsg =
            CCMessageFactory.getInstance().createRequestMessage(
                backendInfo.getAppCtx().getApplicationName()
            );
        _requestMsg.setCallContext( callCtx );

        // Use the parser to create a CCMessage
        backendInfo.getSoapParserWriter().soapToMessage(
            _messageContext,
            _requestMsg
        );

        return _requestMsg;
    }

    /**
     * <p>Convert a response CCMessage into a SOAP message context.
     * @param responseMsg Message context which is beeing returned from the service.
     * @return Converted soap message context.
     */
    public SOAPMessageContext $_decodeTextToSoap( CCMessage responseMsg )
        throws Exception {

        SOAPMessageContext _soapContext =
            backendInfo.getSoapParserWriter().messageToSoap(responseMsg);

        // check if all mandatory headers are understood -- we do it before the
        // interceptors are called
        backendInfo.getMandatoryHeaderChecker().checkMandatoryHeaders(
            _soapContext.getMessage()
        );

        // Process response with the soap interceptors
        $_callSoapInterceptors(false, -1, _soapContext);

        return _soapContext;
    }

    /**
     * <p> Decode a returned soap to a WSCallResponse.</p>
     * <p>Convert response from server into a method response object.</p>
     * @param soapContext Message context which is beeing received from the service.
     * @return Converted call Response.
     */
    public WSCallResponse $_decodeSoapToCallResponse(
        SOAPMessageContext soapContext
    ) throws Exception {

        Authenticator authenticator = backendInfo.getAuthenticator();
        if ( authenticator != null ) {
            authenticator.beforeDecodeSoap(soapContext);
        }

        // The disposed check comes after beforeDecodeSoap, so the authenticator still sees a
        // response that arrives after dispose().
        if (isDisposed == Boolean.TRUE) {
            throw new RemoteException(
                resources.msg("bsp.error.proxy.disposed"));
        }

        // Convert the SOAP Message into a call response
        WSCallResponse _response =
            (WSCallResponse) backendInfo.getSoapDecoderEncoder().
                soapToCall(soapContext, false);

        // notify the authenticator that we have decoded
        if ( authenticator != null ) {
            authenticator.afterDecodeResponse(_response);
        }

        return _response;
    }

    /** <p> Delegate class that encapsulates the semantics for the specific
     * request and response value return scheme.</p>
     */
    private static abstract class RequestInvoker {

        final QName opName;
        final Map callProperties;

        RequestInvoker(QName opName, Map callProperties) {
            this.opName = opName;
            // A null map becomes the empty map, so $_doInvokeRequest can iterate the properties
            // without a null check.
            this.callProperties =
                (callProperties == null) ? Collections.EMPTY_MAP :
                    callProperties;
        }

        QName getOpName() {
            return opName;
        }

        Map getCallProperties() {
            return callProperties;
        }

        abstract Object invoke(OperationInfo operation, CallContext callCtx)
            throws Exception;
    }

    /** <p> Delegate used to invoke a special type of <code>invokeRequest</code>
     * method which takes the java args as inputs and returns java output
     * values. </p>
     */
    private class JavaArgRequestInvoker extends RequestInvoker {

        final Map inArgs;
        final Map outArgs;
        final Class resultType;


        JavaArgRequestInvoker(
            QName opName, Map inArgs, Map outArgs, Class resultType, Map callProps
        ) {
            super(opName, callProps);
            this.inArgs = inArgs;
            this.outArgs = outArgs;
            this.resultType = resultType;
        }

        Object invoke(OperationInfo operation, CallContext callCtx)
            throws Exception {

            Object returnObj = null;

            // creates the Call Request
            WSCallRequest _request = $_createRequest(
                operation,
                callCtx,
                inArgs
            );

            // call the service with the request
            WSCallResponse _response = $_processRequest(callCtx, _request);

            if ( _response.errorOccurred() ) {

                Throwable error =
                    _response.getThrowable();
                // $_convertError may replace the error. Only a RemoteException is rethrown as it
                // is; anything else is wrapped.
                error = $_convertError( error );

                // This is the only throwable that should be pushed out
                if ( error instanceof RemoteException ) {
                    throw (RemoteException) error;
                } else {
                    throw new RemoteException(
                        resources.msg(
                            "bsp.error.soap_fault_returned",
                            error.getMessage()
                        ),
                        error
                    );
                }
            }

            try {
                returnObj =
                    $_convertResponse(
                        _response,
                        operation,
                        resultType,
                        outArgs
                    );

                // Convert the result to the expected type
                if ( returnObj != null ) {
                    returnObj = TypeUtils.convertValue(returnObj, resultType);
                }

            } catch (Exception _exc) {
                throw new RuntimeException(
                    resources.msg(
                        "bsp.error.extracting_response", _exc.getMessage()
                    ), _exc
                );
            }

            return returnObj;
        }
    }

    /** <p> Delegate used for SAAJ element invocation. Takes an array of
     * <code>Element</code> values and returns an array of <code>Element</code>
     * values.</p>
    */
    private class DOMElementRequestInvoker extends RequestInvoker {

        final Element[] inArgs;

        public DOMElementRequestInvoker(
            QName opName,
            Element[] inArgs,
            Map callProps
        ) {
            super(opName, callProps);
            this.inArgs = inArgs;
        }

        Object invoke(OperationInfo operation, CallContext callCtx)
            throws Exception
        {

            // extract the soap context from the message context
            SOAPMessageContext soapCtx = (SOAPMessageContext) callCtx;

            // extract the body element from the soap message
            SOAPBody body = soapCtx.getMessage().getSOAPPart().
                getEnvelope().getBody();

            CCElement root = (CCElement) SAAJUtils.getDOMNode(body);

            // used to wrap args in RPC case
            boolean isRPC = Style.RPC == ((SoapOperationInfo) operation).getStyle();

            // In RPC style the arguments are wrapped in an element named after the operation, in
            // the input namespace.
            if ( isRPC ) {
                // if we are performing an rpc call, then wrap the inputs
                // with the name of the operation

                String ns = ((SoapInputOutputInfo) operation.
                    getInput()).getNamespace();

                // ensure we have a proper prefix
                String prefix = null;
                // With no namespace, the prefix stays null. Otherwise an existing prefix is
                // reused, and "methodns" is declared only if the namespace has none.
                if ( ! StringUtils.isNullOrEmpty(ns,false) ) {
                    prefix = root.getPrefixForURI(ns);
                    if ( prefix == null ) {
                        prefix = "methodns";
                        root.addNamespacePrefix("methodns", ns);
                    }
                }

                // wrap the child in between
                root =
                root.addElement(ns, operation.getName(), prefix);
            }

            // set the input elements
            if ( inArgs != null ) {
                Document doc = root.getOwnerDocument();
                for (int i = 0; i<inArgs.length; i++) {
                    org.w3c.dom.Element current = inArgs[i];
                    if ( current != null ) {
                        // Elements from another document are deep-copied into this one with
                        // importNode. The copy must be a CCElement for the cast to succeed.
                        if (current.getOwnerDocument() !=  doc) {
                            // clone if the element doesn't belong to the current doc
                            current = (CCElement) doc.importNode(current, true);
                        }
                        root.appendChild(current);
                    }
                }
            }

            String endpointString = backendInfo.getEndpointString();
            // The executor comes from BackendExecutorFactory directly, so an override of
            // lookupExecutor does not affect this path.
            BackendExecutor executor =
                BackendExecutorFactory.getBackendFor(endpointString);
            SOAPMessageContext responseCtx =
                executor.execute(
                    BaseWSProxy.this,
                    callCtx,
                    soapCtx,
                    operation.isOneWay()
                );

            if ( operation.isOneWay() ) {
                // as a oneway operation, we don't generate output
                return null;
            }

            SOAPMessage response = responseCtx.getMessage();
            root = (CCElement)
                SAAJUtils.getDOMNode(
                    response.getSOAPPart().getEnvelope().getBody()
                );

            // if this is RPC then the first child as the name of the operation
            if ( isRPC ) {
                // In RPC style the first child of the body is the operation wrapper; an empty body
                // yields a null result.
                root =
                (CCElement) DOMUtils.getFirstChildElement(root);

                if ( root == null ) {
                    // empty body
                    return null;
                }
            }

            // The returned elements are the child nodes of the response body itself, not copies.
            List list = new ArrayList();
            for (
                Element child = DOMUtils.getFirstChildElement(root);
                child != null;
                child = DOMUtils.getNextSiblingElement(child)
            ) {
              list.add(child);
            }
            Element[] result = (Element[])
                list.toArray(new Element[list.size()]);

            return result;

        }

    }

}
