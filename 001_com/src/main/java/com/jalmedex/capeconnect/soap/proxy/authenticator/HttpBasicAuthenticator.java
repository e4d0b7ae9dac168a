package com.jalmedex.capeconnect.soap.proxy.authenticator;

import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.capeconnect.wscall.WSCallResponse;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.serialization.types.JavaTypeFactory;
import com.jalmedex.serialization.types.SimpleJavaType;
import com.jalmedex.serialization.types.TypesException;
import com.jalmedex.xml.schema.types.Base64Binary;

import java.net.URL;
import java.util.Properties;

import javax.xml.rpc.handler.soap.SOAPMessageContext;

/**
 * HTTP basic authentication support.
 *
 */
public class HttpBasicAuthenticator implements Authenticator {
    /**
     * The username
     */
    private String username;

    /**
     * The password
     */
    private transient char[] password;

    /**
     * Used to format the credentials into a base64 text string
     */
    private static final SimpleJavaType base64Formatter;

    static {
        // The formatter is looked up once for the class; any failure becomes an InternalError, so
        // the class fails to load instead of running without a formatter.
        try {
            base64Formatter = (SimpleJavaType) JavaTypeFactory.getSystemInstance().getJavaType(Base64Binary.class);
        }
        catch (Exception e) {
            throw new InternalError("failed to initialize HttpBasicAuthenticator: " + e.getClass().getName() + ": " + e.getMessage());
        }
    }

    /**
     * Initializes the authenticator with the specified username and password.
     * @param username The username.
     * @param password The password.
     */
    public void init(String username, char[] password) {
        this.username = username;
        this.password = password;
    }

    /**
     * Returns the transport headers enabling HTTP basic authentication.
     * @return The transports headers.
     */
    public Properties getTransportHeaders() {
        Properties transportHeaders = new Properties();
        // Basic credentials are "username:password"; for user "a" and password "b" this gives
        // "a:b". init must run first, since a null password array throws here.
        String userPwd = username + ":" + new String(password);
        String authData = base64Encode(userPwd);
        transportHeaders.setProperty("Authorization", "Basic " + authData);
        return transportHeaders;
    }

    public void beforeEncodeRequest(WSCallRequest callRequest) {
        // no implementation
    }

    public void afterEncodeSoap(SOAPMessageContext soapRequest) throws Exception {
        // no implementation
    }

    public void afterEncodeRequest(CCMessage requestMsg) {
        // no implementation
    }

    public void beforeDecodeResponse(CCMessage responseMsg) {
        // no implementation
    }

    public void beforeDecodeSoap(SOAPMessageContext soapReply) throws Exception {
        // no implementation
    }

    public void afterDecodeResponse(WSCallResponse callResponse) {
        // no implementation
    }

    public void login() throws Exception {
        // no implementation
    }

    public void setServerUrl(URL serverUrl) {
        // no implementation
    }

    public CCValue[] getSoapHeaders() throws CCValueException {
        return null;
    }

    public void beforeEncodeRequest(com.jalmedex.capeconnect.api.call.WSCallRequest callRequest) {
        // no implementation
    }

    public void afterEncodeRequest(com.jalmedex.capeconnect.api.message.CCMessage requestMsg) {
        // no implementation
    }

    public void beforeDecodeResponse(com.jalmedex.capeconnect.api.message.CCMessage responseMsg) {
        // no implementation
    }

    public void afterDecodeResponse(com.jalmedex.capeconnect.api.call.WSCallResponse callResponse) {
        // no implementation
    }

    private String base64Encode(String str) {
        try {
            // getBytes uses the platform default charset.
            return base64Formatter.asString(str.getBytes());
        }
        catch (TypesException e) {
            // An encoding failure yields null, not an exception.
            return null;
        }
    }
}
