package com.jalmedex.orcas.rpc.soap.dynamic;

import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.message.CCMessage;
import com.jalmedex.capeconnect.api.uri.WSURI;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.invocation.AnyValue;
import com.jalmedex.invocation.InvocationProxy;
import com.jalmedex.invocation.InvocationRequest;
import com.jalmedex.invocation.InvocationResponse;
import com.jalmedex.invocation.call.CallInvocation;
import com.jalmedex.logger.Log;
import com.jalmedex.orcas.rpc.soap.runtime.HttpExceptionCarrier;
import com.jalmedex.orcas.rpc.soap.runtime.HttpPropagationHelper;
import com.jalmedex.soap.encoding.CCSoapConstants;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;

import org.appserver.rpc.context.RpcContextHelper;
import org.appserver.rpc.dynamic.DynProxy;

/**
 * Dynamic HTTP SOAP proxy
 *
 */
public class HttpSoapProxy implements DynProxy {
    static final private DebugFlag DEBUG = DebugControl.getDebugFlag(
            "common/rpc/soap/proxy");


    static private HttpSoapEncoder encoder = new HttpSoapEncoder();


    /**
     * The URL to call on
     */
    private URL url;

    /**
     * The jndi name used for lookup
     */
    private String jndiName;
    /**
     * The jndi props used for lookup
     */
    private Hashtable jndiProps;


    /**
     * Create a new HttpSoap proxy for the given URL. Although the URL is
     * provided now, if it is null the invoke method will fail.
     */
    public HttpSoapProxy( URL url ) {
        this.url = url;
    }

    /**
     * Allows the jndi name and props used in the lookup to be passed
     * from the naming service to this object.
     */
    public HttpSoapProxy( URL url, String jndiName, Hashtable jndiProps ) {
        this.url = url;
        this.jndiName = jndiName;
        this.jndiProps = jndiProps;
    }

    public InvocationRequest createRequest(String target, String methodSignature, int paramCount) {

        return new CallInvocation( target, methodSignature, paramCount );
    }

    /**
     * Never throws for a failed call: any Throwable, including one from a null url or null method
     * signature, is logged and returned inside a fresh response.
     */
    public InvocationResponse invoke( InvocationRequest request ) {
        int debugLevel = DEBUG.getDebugLevel();
        if (debugLevel>5)
            Log.debug("HttpSoapProxy.invoke("+request+")");

        URLConnection conn = null;
        InvocationResponse response;

        try {
            // skip the create() method on the home - no remote call is
            // made and a response with a null value is returned
            if (request.getMethodSignature().equals("_home_create()")) {
                response = request.createResponse();
                ((AnyValue)response).setObjectValue(null);
                if (debugLevel > 0)
                    Log.debug("skipping pointless create() method - " +
                    "returning "+response);
            } else {
                // send a request, receive a response
                CCMessage requestMsg;
                // the java type info setting is global - remember it so it
                // can be restored afterwards; the lock is held only while encoding
                synchronized (HttpSoapProxy.class) {
                    boolean _oldIncludeJavaTypeInfo = CCSoapConstants.getIncludeJavaTypeInfo(); 
                    CCSoapConstants.setIncludeJavaTypeInfo(true); 
                    try {
                        requestMsg = encoder.encodeRequest( request );
                    } finally {
                        CCSoapConstants.setIncludeJavaTypeInfo(_oldIncludeJavaTypeInfo); 
                    }
                }
                if (debugLevel>3)
                    Log.trace("HttpSoapProxy sending request: "+requestMsg+
                            " to "+url);

                conn = url.openConnection();

                sendRequest( conn, requestMsg );

                String responseData = readResponse( conn );
                // The decoder is given the target URI of the message that was sent.
                response = encoder.decodeResponse( responseData,
						   requestMsg.getTargetURI() );
            }
        } catch( Throwable t ) {
            Log.exception( t, "dynamic SOAP invocation failed", true );
            response = request.createResponse();
            response.setThrowable( t );
        }
        if (debugLevel>5)
            Log.trace("HttpSoapProxy received response: "+response);
        return response;
    }

    /**
     * Send the SOAP text of the given message over the connection.
     */
    protected void sendRequest( URLConnection conn, CCMessage request )
            throws IOException {
        DataOutputStream os = null;
        try {
            String soapMessage = request.getMessageText();
            // All request properties must be set before getOutputStream connects; URLConnection
            // rejects them once connected.
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", encoder.CONTENT_TYPE + "; charset=utf-8" );
            // The message is sent as UTF-8, so Content-Length counts its UTF-8 bytes.
            byte[] soapBytes = soapMessage.getBytes("UTF-8");
            conn.setRequestProperty("Content-Length",
                    String.valueOf(soapBytes.length));
            WSURI uri = request.getTargetURI();
            if( uri != null )
                conn.setRequestProperty("SOAPAction", uri.getUriString());
            os = new DataOutputStream(conn.getOutputStream());
            os.write(soapBytes);
            os.flush();
        } catch( CCException cce ) {
            // A message whose text cannot be produced surfaces as IOException, which invoke turns
            // into a failed response.
            throw new IOException("Cannot get request message data : " + cce);
        } finally {
            // Closing in finally releases the stream even when the write fails.
            if (os!=null)
                os.close();
        }
    }

    /**
     * Read the response returned from the given connection
     */
    protected String readResponse( URLConnection conn ) throws IOException {
        ByteArrayOutputStream soapResponse = new ByteArrayOutputStream(1024);
        InputStream is = conn.getInputStream();
        try {
        byte buf[] = new byte[64];
        int count = 0;
        // read returns -1 at end of stream; the inner loop then runs zero times and the while
        // ends. The bytes are decoded as UTF-8, the encoding the request was sent in.
        while( count != -1 ) {
            count = is.read( buf );
            for( int i = 0; i < count; i++ )
                soapResponse.write( buf[i] );
        }
        } finally {
            is.close();
        }

        if (DEBUG.getDebugLevel()>5)
            Log.debug("SOAP RESPONSE:\n" + soapResponse.toString("UTF-8"));

        return soapResponse.toString("UTF-8");
    }

    /**
     * Only URL servants are accepted; the new proxy carries this proxy's jndi name and props.
     */
    public InvocationProxy createProxy(Object servant) {
        if (servant instanceof URL) {
            return new HttpSoapProxy((URL) servant, $_getName(), $_getProps());
		}
        throw new RuntimeException("invalid URL for dynamic SOAP proxy");
    }

    public RpcContextHelper $_createPH() {
        return new HttpPropagationHelper();
    }

    /**
     * Unwraps exactly one level of HttpExceptionCarrier; anything else is returned as given.
     */
    public Throwable $_extractFailure(Throwable err) {
        if (err instanceof HttpExceptionCarrier) {
            err = ((HttpExceptionCarrier) err).getException();
        }
        return err;
    }

    /**
     * Get the jndi name
     */
    public String $_getName() {
        return jndiName;
    }

    /**
     * Get the jndi props
     */
    public Hashtable $_getProps() {
        return jndiProps;
    }

}
