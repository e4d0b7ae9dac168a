/*
 * Client-side proxy that turns an operation call with named arguments into a SOAP request, sends
 * it to an endpoint and maps the reply back to a return value and output parameters. A call runs
 * invokeRequest, then the privileged $_doInvokeRequest (metadata lookup, call context, request
 * building), then $_processRequest. That method encodes to SOAP, runs the handlers, serializes and
 * sends, then parses, checks mandatory headers, runs the handlers in reverse and decodes, before
 * $_convertResponse fills in the results. The endpoint and transport are built lazily from the
 * endpoint string and dropped whenever it changes. The optional authenticator gets a hook at every
 * stage. setApplicationContext and setEndpoint must both be called before any request can succeed.
 */
package com.jalmedex.capeconnect.soap.proxy;

import com.jalmedex.capeconnect.application.ApplicationContext;
import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.application.CallContextFactory;
import com.jalmedex.capeconnect.application.metadata.ArgumentInfo;
import com.jalmedex.capeconnect.application.metadata.InputOutputInfo;
import com.jalmedex.capeconnect.application.metadata.OperationInfo;
import com.jalmedex.capeconnect.application.metadata.ServiceInfo;
import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageFactory;
import com.jalmedex.capeconnect.message.CCMessageHeaders;
import com.jalmedex.capeconnect.soap.RequestUri;
import com.jalmedex.capeconnect.soap.SoapDecoderEncoder;
import com.jalmedex.capeconnect.soap.SoapParserWriter;
import com.jalmedex.capeconnect.soap.impl.MandatoryHeaderChecker;
import com.jalmedex.capeconnect.soap.impl.SoapDecoderEncoderImpl;
import com.jalmedex.capeconnect.soap.impl.SoapParserWriterImpl;
import com.jalmedex.capeconnect.soap.proxy.authenticator.Authenticator;
import com.jalmedex.capeconnect.soap.proxy.authenticator.HttpBasicAuthenticator;
import com.jalmedex.capeconnect.transport.ClientTransport;
import com.jalmedex.capeconnect.transport.Endpoint;
import com.jalmedex.capeconnect.transport.EndpointFactory;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.wscall.WSCallException;
import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.capeconnect.wscall.WSCallResponse;
import com.jalmedex.capeconnect.wscall.impl.WSCallRequestImpl;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.TypeUtils;

import java.rmi.RemoteException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.Handler;
import javax.xml.rpc.handler.soap.SOAPMessageContext;

public class BaseWSProxy implements WSProxy
{
    // logging
    private static final Logger          logger = LogControl.getLogger(BaseWSProxy.class);
    private static final I18NHelper      resources = I18NHelper.getInstance (BaseWSProxy.class);

    /**
     * Raw endpoint address; null until set, and a request made while it is null fails with a
     * RemoteException.
     */
    private String endpointString;
    /**
     * Built lazily from endpointString by $_getEndpoint and reset to null whenever the address
     * changes.
     */
    private Endpoint endpoint;

    /**
     * Created only in setApplicationContext, so it stays null until a context is supplied.
     */
    private SoapDecoderEncoder soapDecoderEncoder;
    private SoapParserWriter soapParserWriter;

    private ApplicationContext appCtx = null;

    /**
     * Lazily obtained from the endpoint in getTransport; released and nulled by dispose.
     */
    private ClientTransport transport;

    /**
     * Optional; when null, every authenticator hook in the send and receive path is skipped.
     */
    private Authenticator authenticator;

    /**
     * Given each added handler and run on every parsed response before the response handlers.
     */
    private MandatoryHeaderChecker mandatoryHeaderChecker = new
        MandatoryHeaderChecker();

    /**
     * Handlers in registration order: requests visit them front to back, responses back to front.
     */
    private final ArrayList soapInterceptors = new ArrayList ();

    /**
     * Only the parser/writer is made here; the decoder/encoder needs the application context and
     * is created in setApplicationContext.
     */
    public BaseWSProxy()
    {
        soapParserWriter = new SoapParserWriterImpl();
    }

    public void propertyChanged (String property, Object value)
    {
        // Only the standard endpoint address property is acted on; any other property name is
        // ignored.
        if ("javax.xml.rpc.service.endpoint.address".equals (property))
        {
            setEndpoint (value.toString ());
        }
    }

    public void dispose()
    {
        if (transport != null)
        {
            // The field is cleared before disposing, so a re-entrant call sees null and the next
            // getTransport builds a fresh transport.
            ClientTransport _t = transport;
            transport = null;
            _t.dispose ();
        }
    }

    protected void finalize () throws Throwable
    {
        // Releases the transport if the proxy is collected without an explicit dispose.
        try
            { dispose (); }
        finally
            { super.finalize (); }
    }

    /**
     * Returns the name of the connected application
     **/
    public String getAppName()
    {
        // Throws NullPointerException if no application context has been set.
        return appCtx.getApplicationName();
    }

    /**
     * Sets the application context (serviceInfo) for this service
     **/
    public void setApplicationContext(ApplicationContext context)
    {
        appCtx = context;
        // Rebinds the decoder/encoder to the new context, so later encodes and decodes use its
        // service metadata.
        soapDecoderEncoder = new SoapDecoderEncoderImpl(appCtx);
    }

    public ApplicationContext getApplicationContext ()
    {
        return appCtx;
    }

    public void setCallerCredentials(String username, char[] credentials)
    {
        try {
            // With no authenticator configured, an HTTP basic authenticator is created lazily and
            // then initialised with these credentials.
            if (authenticator == null)
                authenticator = $_createDefaultAuthenticator ();
            authenticator.init(username, credentials);
        }
        catch (Exception initError) {
            // Any creation or init failure is logged and rethrown unchecked with a localized
            // message.
            String errorMsg = resources.msg ("bsp.error.authenticator_init_error", initError.toString ());
            logger.error (errorMsg, initError);
            throw new RuntimeException (errorMsg);
        }
    }

    /**
     * Sets this endpoint for invoking SOAP requests.
     **/
    public synchronized void setEndpoint(String endpointStr)
    {
        // Setting the same address again keeps the current endpoint and transport.
        if ((endpointString != null) &&
            (endpointString.equals (endpointStr)))
            return;

        // update to the newer endpoint
        endpointString = endpointStr;
        // Clearing both the endpoint and the transport forces them to be rebuilt from the new
        // address on the next send.
        endpoint = null;
        dispose ();
    }

    /**
     * Invokes a request without any extra call properties.
     **/
    public Object invokeRequest (QName aMethodQName,
                                 final Map inParamNamesArgs,
                                 final Map outParamNamesArgs,
                                 final Class resultType)
        throws RemoteException
    {
        // The empty map means the new call context receives no caller properties.
        return invokeRequest (aMethodQName, inParamNamesArgs, outParamNamesArgs, resultType, Collections.EMPTY_MAP);
    }

    public Object invokeRequest (final QName aMethodQName,
                                 final Map inParamNamesArgs,
                                 final Map outParamNamesArgs,
                                 final Class resultType,
                                 final Map callProperties)
        throws RemoteException
    {
        try
        {
            // The work runs inside doPrivileged, so checked exceptions come back wrapped in
            // PrivilegedActionException and must be unwrapped below.
            Object result = AccessController.doPrivileged
            (
                new PrivilegedExceptionAction()
                {
                    public Object run()
                        throws RemoteException
                    {
                        return $_doInvokeRequest
                        (
                            aMethodQName, inParamNamesArgs, outParamNamesArgs, resultType, callProperties
                        );
                    }
                }
            );
            return result;
        }
        catch (PrivilegedActionException e)
        {
            Exception ex = e.getException();
            // A RemoteException is rethrown unchanged; any other checked exception is wrapped with
            // a localized message.
            if (ex instanceof RemoteException)
            {
                throw (RemoteException) ex;
            }
            else
            {
                throw new RemoteException
                (
                    resources.msg ("bsp.error.request_failed", ex.getMessage ()), ex
                );
            }
        }
    }

    public synchronized ClientTransport getTransport()
        throws TransportException
    {
        // Creating the transport goes through $_getEndpoint, which builds the endpoint first if it
        // was reset.
        if (transport == null)
            transport = $_getEndpoint ().getClientTransport ();
        return transport;
    }

    protected Endpoint $_getEndpoint () throws TransportException
    {
        if (endpoint == null)
        {
            // The factory parses endpointString on first use after each address change.
            endpoint = EndpointFactory.create (endpointString);
        }

        return endpoint;
    }

    public synchronized void setTransport(ClientTransport aTransport)
    {
        // Replaces the transport without disposing the previous one.
        transport = aTransport;
    }

    public void setAuthenticator (Authenticator authenticator)
    {
        this.authenticator = authenticator;
    }

    public Authenticator getAuthenticator ()
    {
        return authenticator;
    }

    public void addSoapInterceptor (Handler soapInterceptor)
    {
        soapInterceptors.add (soapInterceptor);
        // The same handler is registered with the header checker as well as added to the handler
        // chain.
        mandatoryHeaderChecker.addInterceptor (soapInterceptor);
    }

    public Handler[] getSoapInterceptorList ()
    {
        // Returns a new array each time, so changing it does not alter the registered handlers.
        Handler[] soapInterceptorList = new Handler [soapInterceptors.size ()];
        soapInterceptors.toArray (soapInterceptorList);
        return soapInterceptorList;
    }

    /**
     * Override point used by setCallerCredentials when no authenticator has been set.
     */
    protected Authenticator $_createDefaultAuthenticator ()
        throws Exception
    {
        Authenticator auth = new HttpBasicAuthenticator ();
        return auth;
    }

    protected Object $_doInvokeRequest (QName anOperationQname,
                                      final Map inParamNamesArgs,
                                      final Map outParamNamesArgs,
                                      final Class resultType,
                                      final Map callProperties)
        throws RemoteException
    {
        // Checked before the try block, so this RemoteException is not rewrapped.
        if (endpointString == null)
            throw new RemoteException (resources.msg("bsp.error.no_endpoint"));
            
        Object returnObj = null;

        WSCallRequest _request = null;
        // Captured before any change so the finally block can restore the thread's call context
        // even when the call fails.
        CallContext   _initialCallCtx = CallContextFactory.getCurrentContext ();
        try
        {
            // IllegalStateExceptions thrown in this block are caught below and surface as
            // RemoteException.
            if (appCtx == null)
                throw new IllegalStateException (resources.msg("bsp.error.no_app_context"));

            // find the service and operation meta-data for the request
            ServiceInfo _serviceInfo = appCtx.getServiceInfo();
            if (_serviceInfo == null)
                throw new IllegalStateException (resources.msg("bsp.error.no_wsdl_port_info"));

            OperationInfo
                _operation = _serviceInfo.findOperation(anOperationQname);
            if (_operation == null)
                throw new IllegalStateException (resources.msg ("bsp.error.no_operation_info", anOperationQname));

            // Create a new call context.
            CallContext _callCtx = CallContextFactory.createCallContext ();

            // add any initial call properties
            Map props = callProperties == null ? Collections.EMPTY_MAP : callProperties;
            // Keys are cast to String; a null map is treated as empty.
            for (Iterator iter = props.keySet().iterator(); iter.hasNext();)
            {
                String propertyName = (String) iter.next ();
                _callCtx.setProperty (propertyName, props.get (propertyName));
            }
            // The new context becomes current before the request is built and stays current until
            // the finally block.
            CallContextFactory.setCurrentContext (_callCtx);

            // create a new request, corresponding to the meta-data & params
            _request = $_createRequest(_operation, _callCtx, inParamNamesArgs);

            // if there is a SOAPAction defined for this operation, store it in the call context properties
            String _soapAction = _operation.getSoapAction ();
            // The request URI property is only set when the operation declares a SOAPAction.
            if (_soapAction != null)
                _callCtx.setProperty ("_r_u_", RequestUri.createFrom (_soapAction));
                
            // add call context properties that will be needed during send
            _callCtx.setProperty ("_a_c_", appCtx);
            _callCtx.setProperty ("_op_", _operation);

            // send it
            WSCallResponse
                _response = $_processRequest(_callCtx, _request);

            // convert a returned error to a RemoteException
            if (_response.errorOccurred())
            {
                // The error first passes through the $_convertError hook; a resulting
                // RemoteException is thrown as is, anything else is wrapped.
                Throwable error = _response.getThrowable();
                error = $_convertError(error);

                if (error instanceof RemoteException)
                    throw (RemoteException) error;
                else
                    throw new RemoteException
                    (
                        resources.msg ("bsp.error.soap_fault_returned", error.getMessage ()), error
                    );
            }

            // convert the response values to the out parameter
            // placeholder and the return value
            try
            {
                returnObj = $_convertResponse (_response, _operation, resultType, outParamNamesArgs);
                // Conversion to resultType is skipped for a null value, so a void or empty result
                // returns null.
                if (returnObj != null)
                    returnObj = TypeUtils.convertValue (returnObj, resultType);
            }
            catch (Exception _exc)
            {
                // This unchecked exception is caught by the outer Exception handler and reaches
                // the caller as a RemoteException.
                throw new RuntimeException
                (
                    resources.msg ("bsp.error.extracting_response", _exc.getMessage()), _exc
                );
            }
        }
        catch (RemoteException aRE)
        {
            throw aRE;
        }
        catch (Exception anExc)
        {
            throw new RemoteException
            (
                resources.msg ("bsp.error.soap_fault_returned", anExc.getMessage ()), anExc
            );
        }
        finally
        {
            // Restores the context captured on entry, whether the call returned normally or threw.
            CallContextFactory.setCurrentContext (_initialCallCtx);
        }

        return returnObj;
    }

    protected WSCallResponse $_processRequest (CallContext callContext, WSCallRequest request)
        throws Exception
    {
        // Encoding also runs the authenticator's encode hooks and the request handlers.
        SOAPMessageContext _messageContext = $_encodeCallRequestToSoap (request);
        boolean _isOneWayRequest = request.isOneWay ();
        // The one-way flag decides whether the transport waits for a reply.
        SOAPMessageContext soapContext = $_processSoapMessage (callContext, _messageContext, _isOneWayRequest);
        WSCallResponse _response = $_decodeSoapToCallResponse (soapContext);
        return _response;
    }

    protected SOAPMessageContext $_processSoapMessage (CallContext callContext, SOAPMessageContext messageContext, boolean isOneWayrequest)
        throws Exception
    {
        // The authenticator sees the serialized message after encoding and before sending.
        CCMessage _requestMsg = $_encodeSoapToText (callContext, messageContext);
        if (authenticator != null)
            authenticator.afterEncodeRequest (_requestMsg);

        CCMessage _responseMsg = $_doSend (_requestMsg, isOneWayrequest);
        if (authenticator != null)
            authenticator.beforeDecodeResponse (_responseMsg);
            
        SOAPMessageContext soapContext = $_decodeTextToSoap (_responseMsg);
        return soapContext;
    }

    /**
     * The return value is the index where processing stopped: in request mode, the handler that
     * returned false, or the handler count if all continued; after a full response pass, -1.
     */
    protected int $_callSoapInterceptors (boolean inbound, int startPosition, SOAPMessageContext soapContext)
        throws Exception
    {
        int numInterceptors = soapInterceptors.size ();

        int i = startPosition;
        // A start position of -1 means start after the last handler, which the response pass uses
        // to walk back from the end.
        if (i == -1)
        {
            i = numInterceptors;
        }

        Handler interceptor = null;
        try
        {
            boolean shouldContinue = true;
            if (inbound)
            {
                // start with the first interceptor and process them sequentially
                for (; i < numInterceptors; i++)
                {
                    interceptor = (Handler) soapInterceptors.get (i);
                    // A false return stops the chain, and no later handler sees the request.
                    shouldContinue = interceptor.handleRequest (soapContext);
                    if (! shouldContinue)
                    {
                        break;
                    }
                }
            }
            else
            {
                // start with the last interceptor and process them sequentially
                for (; --i >= 0;)
                {
                    interceptor = (Handler) soapInterceptors.get (i);
                    // Response handlers cannot stop the chain; their return values are ignored.
                    interceptor.handleResponse (soapContext);
                }
            }
        }
        catch (Exception error)
        {
            // The log names the failing handler's position and class before the exception
            // propagates.
            logger.error
            (
                resources.msg ("bsp.error.interceptor_error",
                                             new Integer (i),
                                             interceptor.getClass ().getName (),
                                             error.getLocalizedMessage ()),
                error
            );

            // pass this error up
            throw error;
        }

        return i;
    }

    protected Properties $_getCustomTransportHeaders()
    {
        // Hook for subclasses; returning null or an empty set adds no headers.
        return null;
    }

    // build the callRequest from the metaData
    protected WSCallRequest $_createRequest
    (
        OperationInfo aOperationInfo,
        CallContext aCallCtx,
        Map inParamNamesArgs
    )
            throws WSCallException
    {
        // The request is flagged one-way from the operation metadata, which later selects send
        // instead of sendAndReceive.
        WSCallRequest _request =
            new WSCallRequestImpl(appCtx.getApplicationName(),
                                  aOperationInfo.isOneWay(), aCallCtx);

        InputOutputInfo _inputInfo = aOperationInfo.getInput();
        if(_inputInfo != null )
        {
            ArgumentInfo[] _inputArgs = _inputInfo.getArgs();
            // Arguments are added positionally in the order the operation's input parts are
            // declared, each looked up in the caller's map by part name.
            for (int i = 0; i < _inputArgs.length; i++)
            {
                _request.addParameter(inParamNamesArgs.get(_inputArgs[i].getPartName()));
            }
        }
        return _request;
    }

    /**
     * Applies the proxy's own header hook; the authenticator's headers are added separately in
     * $_doSend.
     */
    private final void $_addCustomTransportHeaders (CCMessage requestMsg)
    {
        Properties customTransportHeaders = $_getCustomTransportHeaders();
        if (customTransportHeaders != null && customTransportHeaders.size () > 0)
        {
            $_doAddCustomTransportHeaders (requestMsg, customTransportHeaders);
        }
    }

    private final void $_doAddCustomTransportHeaders (CCMessage requestMsg, Properties customTransportHeaders)
    {
        if (customTransportHeaders != null && customTransportHeaders.size () > 0)
        {
            CCMessageHeaders headers = requestMsg.getHeaders ();
            for (Iterator iter = customTransportHeaders.entrySet ().iterator (); iter.hasNext ();)
            {
                Map.Entry entry = (Map.Entry) iter.next ();
                String _key = (String) entry.getKey ();
                String _value = (String) entry.getValue ();
                headers.setHeader (_key, _value);

                // header values may carry credentials, so only the name is logged
                if (logger.isDebugEnabled ())
                    logger.debug ("Adding custom transport header: name=[" + _key + "]");
            }
        }
    }

    // fill in the values in the outArgs & the return
    protected Object $_convertResponse (WSCallResponse response,
                                        OperationInfo anOperation,
                                        Class resultType,
                                        Map outParamNamesArgs)
        throws WSCallException
    {
        Object _resultValue = null;

        // Without output metadata, nothing is returned and the out-parameter map is left
        // untouched.
        InputOutputInfo _outputInfo = anOperation.getOutput();
        if (_outputInfo == null)
            return _resultValue;

        // extract positional values
        int _index = 0;
        // A result is read only when resultType names a real, non-void type; null, void.class,
        // Void.class and a class named void all skip it.
        if (resultType != null && !void.class.equals(resultType) && !Void.class.equals(resultType) && !"void".equals(resultType.getName()))
        {
            // first index is the return type followed by the output params
            _resultValue = response.getParameter(_index++);
        }

        // map the out args
        ArgumentInfo[] _outputArgs = _outputInfo.getArgs();
        // The same index selects the argument name and the response parameter. With a non-void
        // result and three output args, parameter 0 becomes the result and args 1 and 2 receive
        // parameters 1 and 2.
        while (_index < _outputArgs.length)
        {
            // The caller's map is filled in place, keyed by output part name.
            outParamNamesArgs.put(_outputArgs[_index].getPartName(),
                                  response.getParameter(_index));

            _index++;
        }

        return _resultValue;
    }

    /**
     * An extensibility method to allow the remoting layer
     * to convert a server-side throwable to something
     * that makes sense to the client. By default we
     * just return the error.
     **/
    protected Throwable $_convertError(Throwable error)
    {
        // do nothing by default
        return error;
    }

    protected CCMessage $_doSend (CCMessage requestMsg, boolean isOneWayrequest) throws RemoteException
    {
        try
        {
            // add this proxy's custom transport headers
            $_addCustomTransportHeaders (requestMsg);

            // add authenticator's transport headers
            if (authenticator != null)
            {
                Properties extraTransportHeaders = authenticator.getTransportHeaders ();
                if (extraTransportHeaders != null && extraTransportHeaders.size () > 0)
                {
                    $_doAddCustomTransportHeaders (requestMsg, extraTransportHeaders);
                }
            }

            CCMessage _result = null;
            // One-way sends return null because no reply message is read.
            if (isOneWayrequest)
            {
                getTransport ().send ($_getEndpoint(), requestMsg);
            }
            else
            {
                _result = getTransport ().sendAndReceive($_getEndpoint(), requestMsg);
            }
            return _result;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            // Transport and other non-remote failures are wrapped in a RemoteException with a
            // generic localized message.
            throw new RemoteException (resources.msg("bsp.error.send_error"), e);
        }
    }

    // these protected methods can be used to override some of the behavior like encoding/decoding
    protected SOAPMessageContext $_encodeCallRequestToSoap (WSCallRequest request)
        throws Exception
    {
        // The authenticator can adjust the call request before it is turned into SOAP.
        if (authenticator != null)
            authenticator.beforeEncodeRequest (request);

        SOAPMessageContext _messageContext = null;
        _messageContext = soapDecoderEncoder.callToSoap (request);

        // Request handlers run on the encoded SOAP message before the authenticator's after-encode
        // hook.
        $_callSoapInterceptors (true, 0, _messageContext);

        if (authenticator != null)
            authenticator.afterEncodeSoap (_messageContext);

        return _messageContext;
    }

    protected CCMessage $_encodeSoapToText (CallContext callCtx, SOAPMessageContext _messageContext)
        throws Exception
    {
        // The message is created for the application named by the context, so
        // setApplicationContext must have run.
        CCMessage _requestMsg =
            CCMessageFactory.getInstance().createRequestMessage(appCtx.getApplicationName ());
        // Attaching the call context gives the message the properties set in $_doInvokeRequest.
        _requestMsg.setCallContext (callCtx);
        soapParserWriter.soapToMessage (_messageContext , _requestMsg);
        return _requestMsg;
    }

    protected SOAPMessageContext $_decodeTextToSoap (CCMessage responseMsg)
        throws Exception
    {
        SOAPMessageContext _soapContext = soapParserWriter.messageToSoap (responseMsg);

        // Mandatory headers are checked before any response handler sees the message.
        mandatoryHeaderChecker.checkMandatoryHeaders (_soapContext.getMessage ());

        // Passing -1 runs the response handlers from last registered to first.
        $_callSoapInterceptors (false, -1, _soapContext);

        return _soapContext;
    }

    protected WSCallResponse $_decodeSoapToCallResponse (SOAPMessageContext soapContext)
        throws Exception
    {
        if (authenticator != null)
            authenticator.beforeDecodeSoap (soapContext);

        // The decoded result is cast to WSCallResponse, and the authenticator's final hook then
        // sees that response.
        WSCallResponse _response = (WSCallResponse) soapDecoderEncoder.soapToCall (soapContext, false);

        if (authenticator != null)
            authenticator.afterDecodeResponse (_response);

        return _response;
    }
}
