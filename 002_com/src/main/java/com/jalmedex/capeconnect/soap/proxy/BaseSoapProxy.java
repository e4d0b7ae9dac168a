package com.jalmedex.capeconnect.soap.proxy;

import com.jalmedex.capeconnect.api.call.WSCallRequest;
import com.jalmedex.capeconnect.api.call.WSCallResponse;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.message.CCMessage;
import com.jalmedex.capeconnect.api.message.CCMessageContext;
import com.jalmedex.capeconnect.api.message.CCMessageDecoder;
import com.jalmedex.capeconnect.api.message.CCMessageEncoder;
import com.jalmedex.capeconnect.api.message.CCMessageForwarder;
import com.jalmedex.capeconnect.api.message.CCMessageHandler;
import com.jalmedex.capeconnect.api.message.EncoderDecoderFactory;
import com.jalmedex.capeconnect.api.message.transport.CCTransport;
import com.jalmedex.capeconnect.cccall.CCCallRequestImpl;
import com.jalmedex.capeconnect.message.ForwardingMessageHandler;
import com.jalmedex.capeconnect.message.transport.http.SoapHttpTransport;
import com.jalmedex.capeconnect.soap.proxy.authenticator.Authenticator;
import com.jalmedex.capeconnect.soap.proxy.authenticator.CCAuthenticator;
import com.jalmedex.capeconnect.uri.CCUriImpl;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueFactory;
import com.jalmedex.ccvalue.CCValueResolver;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.soap.encoding.CCSoapConstants;
import com.jalmedex.utils.net.SSLUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * A base implementation for Soap proxies.  Provides default methods and behaviour.
 */
public class BaseSoapProxy implements SoapProxy {
    //*************************************************************************
    //
    // Constants
    //
    //*************************************************************************
    private static final String MODULE ="SoapProxy";
    protected static final Logger logger = LogControl.getLogger(MODULE);

    //*************************************************************************
    //
    // Fields
    //
    //*************************************************************************
    private String schemaVersion = XML_SCHEMA_VERSION_2001;
    private URL servletUrl;
    private CCMessageEncoder encoder;
    private CCMessageDecoder decoder;
    protected WSCallResponse lastResponse;
    private Authenticator authenticator;
    private CCMessageHandler forwarder;
    
    //*************************************************************************
    //
    // Constructors
    //
    //*************************************************************************
    
    
    /**
     * Empty constructor.
     */
    public BaseSoapProxy() { }
    
    
    /**
     * Constructor.
     */
    public BaseSoapProxy(String servletUrlStr) throws MalformedURLException {
        // Only a lower-case "https" prefix sets up SSL, and it does so before the URL is parsed. A
        // null string skips this and then fails in new URL with MalformedURLException.
        if (servletUrlStr != null && servletUrlStr.startsWith("https")) {            
            SSLUtils.initSSL();
        }
        this.servletUrl = new URL(servletUrlStr);
    }
            
    
    /**
     * Constructor.
     */
    public BaseSoapProxy(URL servletUrl) {
        this.servletUrl = servletUrl;
    }
        
            
    //*************************************************************************
    //
    // Methods
    //
    //*************************************************************************
    /**
     * Set the debug level of the proxy.
     */
    public void $_setDebugLevel(int debugLevel) {
        // Any positive level turns debug on; zero or a negative level turns it off. The logger is
        // static, so this affects every proxy of this class, not just this one.
        logger.setDebugEnabled(debugLevel>0);
    }


    /**
     * Set the caller credentials.
     */
    public void $_setCallerCredentials(String username, char[] credentials) {
        try {
            // The default authenticator is made on first use and bound to the endpoint current at
            // that moment. Later calls reuse it and only re-run init with the new credentials.
            if (this.authenticator == null) {
                this.authenticator = $_createDefaultAuthenticator();
            }
            
            this.authenticator.init(username, credentials);            
        }
        catch (CCException cce) {
            logger.error("Problem initializing authenticator", cce);
            // The interface method declares no checked exception, so the failure is rethrown
            // unchecked. The cause survives only as text in the message.
            throw new RuntimeException("Error initializing authenticator: "+cce);
        }
    }


    /**
     * Set the endpoint url for the proxy.
     */
    public void $_setEndpointURL(URL endpoint) {
        this.servletUrl = endpoint;
        // The forwarder is made again on the next send, so it targets the new endpoint.
        this.forwarder = null;
        // Keeps an existing authenticator pointed at the new endpoint. If no authenticator exists
        // yet, one made later picks up this URL from servletUrl.
        if (authenticator != null) {
            try {
                authenticator.setServerUrl(endpoint);
            }
            catch (CCException cce) {
                logger.error("Problem initializing authenticator URL="+endpoint, cce);
                throw new RuntimeException("Error initializing authenticator URL="+endpoint+" : "+cce);
            }
        }
    }

    
    /**
     * Set the named schema version to use.
     */
    public void $_setSchemaVersion(String schemaVersion) {
        this.schemaVersion = schemaVersion;
    }


    /**
     * Invoke a method with no named in parameters.
     */
    public Object $_invokeRequest(String uri, String ns, String methodName, 
                                  Object[] args, Class resultType) throws RemoteException
    {
        // No parameter names and no call options.
        return $_invokeRequest(uri, ns, methodName, (String[])null, args, 
                              resultType, (Map)null);
    }
    
    
    /**
     * Invoke a method with named in parameters.
     */
    public Object $_invokeRequest(String uri, String ns, String methodName, 
                                  String[] paramNames, Object[] args, Class resultType) 
        throws RemoteException 
    {
        // No call options.
        return $_invokeRequest(uri, ns, methodName, paramNames, args, 
                              resultType, (Map)null);
    }    
        

    /**
     * Invoke a method call.  This will be executed within a <code>doPrivileged</code>
     * block.
     */
    public Object $_invokeRequest(final String uri, final String ns, final String methodName, 
                                  final String[] paramNames, final Object[] args, 
                                  final Class resultType, final Map callOptions)
        throws RemoteException 
    {    
        try {
            // The call runs with this class's own permissions, not those of the calling code.
            // Checked exceptions from run() come back wrapped in PrivilegedActionException;
            // unchecked ones pass straight through.
            Object result = AccessController.doPrivileged (new PrivilegedExceptionAction() {
                public Object run() throws RemoteException {
                    // Subclasses overriding $_doInvokeRequest still run inside the privileged
                    // block.
                    return $_doInvokeRequest(uri, ns, methodName, paramNames, args,
                                             resultType, callOptions);                    
                }
            });            
            
            return result;
        }
        catch (PrivilegedActionException e) {
            // unwrap the original exception
            Exception ex = e.getException();                                    
            // Unwrap so callers see the original RemoteException rather than the privileged-action
            // wrapper.
            if (ex instanceof RemoteException) {
                throw (RemoteException) ex;
            }
            else {
                // convert to a remote exception and re-throw
                throw new RemoteException("request failed: " + ex.getMessage(), ex);
            }
        }
    }
    
    
    /**
     * Invoke a method call.  This is will be called from within a privileged block.
     */
    protected Object $_doInvokeRequest(String uri, String ns, String methodName, 
                                       String[] paramNames, Object[] args, 
                                       Class resultType, Map callOptions) 
        throws RemoteException 
    {             
        // Every failure in the call leaves this method as a RemoteException, with a message that
        // shows the stage where it failed.
        try {
            WSCallResponse response = null;
            try {
                // create the wrapper request
                WSCallRequest request = $_createRequest(uri, ns, methodName, paramNames, args, callOptions);                
                // do the call processing
                response = $_doCall(request, callOptions);
            }
            catch (CCValueException ccve) {
                throw new RemoteException("Error encoding arguments", ccve);
            }
            catch (CCException cce) {
                throw new RemoteException("Error during SOAP call", cce);            
            }
            catch (MalformedURLException mue) {
                // The message names servletUrl, the endpoint current when the error is reported.
                throw new RemoteException("Bad URL : "+servletUrl, mue);
            }
            
            if (response == null) {
                throw new RemoteException("Null response data from proxy");
            }

            if (response.errorOccurred()) {
                Throwable error = response.getThrowable();
                // Subclasses map faults through $_convertError first. A RemoteException from it is
                // thrown as is; any other Throwable is wrapped. A null from it fails on getMessage
                // and ends up in the catch-all below.
                error = $_convertError(error);
                
                if (error instanceof RemoteException) {
                    throw (RemoteException)error;
                }
                else {
                    throw new RemoteException("Fault returned from SOAP call: " + 
                                               error.getMessage(), error);
                }
            }

            // try and convert the response to a Java object
            Object returnObj = $_convertResponse(response, resultType, callOptions);                
            return returnObj;
        }
        catch (CCValueException ccve) {
            throw new RemoteException("Error extracting return value", ccve);
        }
        catch (RemoteException re) {
            // Must come before the Throwable catch, so RemoteExceptions are not wrapped a second
            // time.
            throw re;
        }
        catch (Throwable error) {
            // This catches Errors and runtime exceptions as well.
            throw new RemoteException("Internal error during call : "+error.getMessage(), error);
        }
    }
    
      
    /**
     * Get an output paramater by name and type.
     */
    public Object $_getOutputParameter(String name, Class paramType) throws RemoteException {
        // Reads lastResponse, which holds whatever the most recent decode on this instance stored.
        boolean isDebugEnabled = logger.isDebugEnabled();
        
        // With no response stored (no call yet, or after $_clearLastResponse), this returns null
        // even when name is null.
        if (lastResponse == null) {
            logger.warning("No response for to extract output paramater: " + name);
            return null;
        }
        
        if (name == null) {
            throw new NullPointerException("Null output paramater name");            
        }

        int numOutParams = lastResponse.getOutParameterCount();
        CCValue outValue;
        
        // search through response
        for (int idx=0; idx<numOutParams; idx++) {
            try {            
                outValue = lastResponse.getOutParameter(idx);
                if (isDebugEnabled) {
                    logger.debug("Checking out param "+idx+" "+outValue+" "+
                                 "for name="+name);
                }

                // The first out parameter with a matching name wins. Out parameters are searched
                // before the return value, so they take precedence over a return value with the
                // same name.
                if (name.equals(outValue.getName())) {
                    if (isDebugEnabled) {
                        logger.debug("Found out param name="+name+" at index " +
                                     idx+" : "+outValue);
                    }
                    return outValue.getValueAs(paramType);
                }
            }
            catch (CCValueException ccve) {
                throw new RemoteException("Error extracting output paremeter value "+name, ccve);
            }
        }

        // check return paramter
        outValue = lastResponse.getReturnValue();                
        if (isDebugEnabled) {
            logger.debug("Checking return param "+outValue+" for name="+name);
        }

        if (outValue != null && name.equals(outValue.getName())) {
            try {
                if (isDebugEnabled) {
                    logger.debug("Found out param name="+name+" at return index " +
                                 " : "+outValue);
                }
                return outValue.getValueAs(paramType);
            }
            catch (CCValueException ccve) {
                throw new RemoteException("Error extracting output paremeter value "+name, ccve);
            }
        }

        // failed to find it
        throw new RemoteException("No output parameter name "+name+" in response message: "+lastResponse.toString());

    }


    /**
     * Clear the last response from the proxy.
     */
    public void $_clearLastResponse()  {
        this.lastResponse = null;
    }

    
    /**
     * Set the call style and use in the call options.
     */
    public void $_setStyleAndUse(Map options, String style, String use) {
        // options must be non-null and mutable.
        options.put(KEY_CALL_STYLE, style);
        options.put(KEY_CALL_USE, use);                    
    }

    
    /**
     * Set the authenticator for this proxy.
     */
    public void $_setAuthenticator(Authenticator authenticator) {
        this.authenticator = authenticator;
    }


    /**
     * Get the authenticator for this proxy.
     */
    public Authenticator $_getAuthenticator() {
        return this.authenticator;
    }


    /**
     * Create the default CC Authenticator.
     */
    protected Authenticator $_createDefaultAuthenticator() throws CCException {       
        // The authenticator takes the endpoint at creation time; $_setEndpointURL updates it
        // later.
        Authenticator auth = new CCAuthenticator();
        auth.setServerUrl(servletUrl);
        return auth;
    }
    
    
    /**
     * Get a array of CCValue objects describing the custom SOAP headers.
     */
    protected CCValue[] $_getCustomSoapHeaders() throws CCValueException {
        // Hook method; null means no custom SOAP headers. Subclasses override it to supply
        // headers.
        return null;
    }
    

    /**
     * Get the list of custom transport headers for this call.
     */
    protected Properties $_getCustomTransportHeaders() {
        // Hook method; null means no custom transport headers.
        return null;
    }
    
        
    
    /**
     * Create the request object for this call.
     */
    protected WSCallRequest $_createRequest(String uri, String ns, String methodName, 
                                            String[] paramNames, Object[] args,
                                            Map callOptions)
        throws CCValueException       
    {             
        // create request target
        CCUriImpl ccUri = new CCUriImpl(uri, ns, methodName);
        
        // get parameter count
        int numArgs = args==null ? 0 : args.length;        
        
        // create the request
        WSCallRequest request = new CCCallRequestImpl(ccUri, SOAP_ENCODING, numArgs);

        // get the value resolver
        CCValueResolver resolver = CCValueFactory.getResolver();
        
        for (int i=0; i<numArgs; i++) {
            // A null args array gives a request with zero parameters. When paramNames is given, it
            // must be at least as long as args. A null names array or a null entry gives an
            // unnamed parameter.
            String paramName = paramNames != null && paramNames[i] != null ? paramNames[i] : null; 
            request.addParameter(CCValueFactory.getCCValue(paramName, args[i], resolver));
        }               
        
        return request;
    }    

    
    /**
     * Add the custom soap headers to the request.
     */
    private void $_addCustomSoapHeaders(WSCallRequest request) throws CCValueException {
        CCValue[] customSoapHeaders = $_getCustomSoapHeaders();

        if (logger.isDebugEnabled()) {
            logger.debug("Got custom SOAP header list="+customSoapHeaders);
        }
        
        // add the headers
        $_doAddCustomSoapHeaders(request, customSoapHeaders); 
    }
    
    
    /**
     * Add an array of the custom soap headers to the request.
     */
    private void $_doAddCustomSoapHeaders(WSCallRequest request, 
                                          CCValue[] customSoapHeaders) 
        throws CCValueException 
    {             
        // A null or empty array adds nothing. Each header is keyed by the value's own name.
        if (customSoapHeaders != null && customSoapHeaders.length > 0) {            
            for (int i=0; i<customSoapHeaders.length; i++) {
                String key = customSoapHeaders[i].getName();
                CCValue value = customSoapHeaders[i];
                
                if (logger.isDebugEnabled()) {
                    logger.debug("Adding custom SOAP header: name=["+key+"] value=["+value+"]");
                }
                
                request.addHeader(key, value);
            }                     
        }
    }                          
    

    /**
     * Add the custom transport headers for this call to the request message.
     */
    private void $_addCustomTransportHeaders(CCMessage requestMsg) throws CCValueException {
        Properties customTransportHeaders = $_getCustomTransportHeaders();
        
        if (logger.isDebugEnabled()) {
            logger.debug("Got custom transport header list="+customTransportHeaders);
        }
        
        // add the headers
        $_doAddCustomTransportHeaders(requestMsg, customTransportHeaders); 
    }

    
    /**
     * Add a property list of custom transport headers to the request message.
     */
    private void $_doAddCustomTransportHeaders(CCMessage requestMsg, Properties customTransportHeaders) 
        throws CCValueException 
    {
        // A null or empty Properties adds nothing. Keys are cast to String, so a non-String key
        // throws ClassCastException. Values are passed on unconverted.
        if (customTransportHeaders != null && customTransportHeaders.size() > 0) {
            // get the message headers
            CCMessageContext headers = requestMsg.getContext();
            
            // set the custom headers
            Iterator iter = customTransportHeaders.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                headers.set((String)entry.getKey(), entry.getValue());
            }
            
            // log the headers
            if (logger.isDebugEnabled()) {
                // The second pass exists only for logging and runs only when debug is on.
                iter = customTransportHeaders.keySet().iterator();
                while (iter.hasNext()) {
                    Object key = iter.next();
                    Object value = customTransportHeaders.get(key);
                    logger.debug("Adding custom transport header: name=["+key+"] value=["+value+"]");
                }
            }
        }        
    }
    

    /**
     * Override this to convert specific error messages etc.
     */
    protected Throwable $_convertError(Throwable error) {
        // by default do nothing!
        return error;
    }


    /**
     * Convert the response message into a suitable Java object.
     */
    protected Object $_convertResponse(WSCallResponse response, Class resultType, 
                                       Map callOptions)
        throws CCValueException 
    {
        // if no result type is specified then don't attempt decoding
        if (resultType == null) {
            // With no result type, nothing is decoded, even when the response carries a value.
            return null;
        }
        
        // check for 'void' as return type
        if (void.class.equals(resultType) ||
            Void.class.equals(resultType) ||
            "void".equals(resultType.getName())) {
            // Handles three cases: primitive void, java.lang.Void, and any class whose name is
            // "void".
            return null;
        }
        
        CCValue resultValue = response.getReturnValue();
        if (resultValue == null) {
            // A response without a return value yields null rather than an error.
            return null;
        }

        return resultValue.getValueAs(resultType);
    }


    /**
     * Get the name or mime type of the messages this proxy will send/receive.
     */
    protected String $_getMessageFormatName() {
        return "soap";
    }
    
    
    /**
     * Create an encoder given its name.
     */
    protected CCMessageEncoder $_createEncoder(String format) {        
        return EncoderDecoderFactory.getEncoderForFormat(format);
    }
    
    
    /**
     * Create a decoder given its name.
     */
    protected CCMessageDecoder $_createDecoder(String format) {
        return EncoderDecoderFactory.getDecoderForFormat(format);
    }
      
                
    /**
     * Convert the request/response data to a CC Message.
     */
    protected CCMessage $_encodeRequest(WSCallRequest request, Map encoderOptions) 
        throws CCException, CCValueException 
    {                
        // get the encoder
        if (this.encoder == null) {
            // The encoder is made once, for the format reported at first use, and reused for every
            // later call. Before encoding, the schema namespace is set here; it is reset to null
            // only in $_decodeResponse's finally block.
            this.encoder = $_createEncoder($_getMessageFormatName());
        }

        // set the namespace schema for this encoding pass
        CCSoapConstants.setSchemaNamespace(schemaVersion);
        
        // add any custom SOAP headers to the request
        $_addCustomSoapHeaders(request);
        
        // check for an authenticator
        if (authenticator != null) {
            // check for any additional custom soap headers
            CCValue[] soapHeaders = authenticator.getSoapHeaders();
            // The subclass's custom SOAP headers go in first, then the authenticator's.
            // beforeEncodeRequest therefore sees the full header set.
            $_doAddCustomSoapHeaders(request, soapHeaders);
        }
        
        // notify the authenticator we are about to encode the request
        if (authenticator != null) {
            authenticator.beforeEncodeRequest(request);
        }

        // build the correct message for sending
        CCMessage requestMsg = encoder.encodeRequest(request, "HTTP", 
                                                     "SOAP",
                                                     encoderOptions);
                
        // notify the authenticator we've encoded the request
        if (authenticator != null) {
            // The authenticator sees the encoded message before any transport headers are added in
            // $_doSend.
            authenticator.afterEncodeRequest(requestMsg);
        }
        
        // return the message
        return requestMsg;
    }
    

    /**
     * Process the SOAP response, which will typically be a CCMessage instance.
     */
    protected WSCallResponse $_decodeResponse(CCMessage responseMsg, Map decodeOptions)
        throws CCException 
    {
        // create the decoder if necessary
        if (this.decoder == null) {
            // The decoder is made once and reused, like the encoder.
            this.decoder = $_createDecoder($_getMessageFormatName());
        }

        // lastResponse is assigned before afterDecodeResponse runs, so it keeps the new response
        // even if that hook throws. The finally block clears the schema namespace whether decoding
        // succeeds or fails.
        try {            
            // allow authenticator to process the message      
            if (authenticator != null) {
                authenticator.beforeDecodeResponse(responseMsg);
            }
                       
            // decode the response
            lastResponse = this.decoder.decodeResponse(responseMsg, decodeOptions);
                        
            // allow authenticator to process the response
            if (authenticator != null) {
                authenticator.afterDecodeResponse(lastResponse);
            }
        }
        catch(CCException decodeError) {
            // The full response text is logged before the original exception is rethrown
            // unchanged.
            logger.error("decoding response data:\n"+responseMsg.getMessageText(), decodeError);
            throw decodeError;
        }
        catch (RuntimeException internalError) {
            logger.error("decoding response data:\n"+responseMsg.getMessageText(), internalError);
            throw internalError;
        } 
        finally {
            // reset the namespace
            CCSoapConstants.setSchemaNamespace(null);
        }
       
        // return the decoded response
        return lastResponse;
    }


    /**
     * Retrieve the message forwarder for message handling.
     */
    protected CCMessageHandler $_getMessageForwarder() throws CCException {
        // The forwarder is made on first send and again after the endpoint changes. Its destination
        // is the servletUrl current at that moment, and its transport comes from $_createTransport.
        if (forwarder == null) {
            this.forwarder = $_createMessageForwarder();
        }
        
        return forwarder;        
    }
    
    /**
     * Create the message forwarder for message handling.  
     */
    protected CCMessageHandler $_createMessageForwarder() throws CCException {
        CCMessageForwarder forwarder = new ForwardingMessageHandler();
        forwarder.setDestinationUrl(servletUrl);
        forwarder.setTransport($_createTransport());
        return forwarder;        
    }


    /**
     * Create the transport for this proxy.  By default a SOAP over HTTP transport
     * is used.  This can be used to create PlainOldXML or other transports as required.
     */
    protected CCTransport $_createTransport() {
        return new SoapHttpTransport();
    }
    

    /**
     * Do the actual SOAP call.
     */
    protected WSCallResponse $_doCall(WSCallRequest request, Map encodingOptions) 
        throws CCException, CCValueException, MalformedURLException 
    {                  
        // The steps run in order: encode, send, decode. The same options map serves as encoder
        // options and decoder options. The debug flag is read once per call.
        boolean debugEnabled = logger.isDebugEnabled();
        
        // wrap the message in a SOAP envelope
        CCMessage requestMsg = $_encodeRequest(request, encodingOptions);

        if (debugEnabled) {
            // Message text is built only when debug is on.
            logger.debug("Request message=\n"+requestMsg.getMessageText()+
                         "\nSOAPAction="+request.getURI());
        }

        // invoke the call
        CCMessage responseMsg = $_doSend(requestMsg, request);
                        
        if (debugEnabled) {
            logger.debug("Response message=\n"+responseMsg.getMessageText());
        }
        
        // process the result
        WSCallResponse response = $_decodeResponse(responseMsg, encodingOptions);
        
        return response;
    }


    /**
     * Send the internal CC request message to the destination using the message
     * forwarder.  Derived proxies can use this to convert the message request
     * into a different format as required.  For example, a CCMessage into a String,
     * SAAJ message or other object.
     */
    protected CCMessage $_doSend(CCMessage requestMsg, WSCallRequest request)
        throws CCException, CCValueException 
    {                  
        // get the message forwarder
        CCMessageHandler sender = $_getMessageForwarder();
                
        // add any custom transport headers to the request
        $_addCustomTransportHeaders(requestMsg);

        // check for an authenticator
        if (authenticator != null) {
            // check for any additional custom transport headers
            Properties transportHeaders = authenticator.getTransportHeaders();
            // The authenticator's transport headers are set after the subclass's custom ones.
            // Subclasses overriding $_doSend must add both header sets themselves.
            $_doAddCustomTransportHeaders(requestMsg, transportHeaders);
        }
        
        // forward the message
        CCMessage responseMsg = sender.processRequest(requestMsg);
        
        return responseMsg;
    }


    
}
