/*
 * Supplies HTTP Basic credentials as a transport header: init stores the user name and password,
 * and getTransportHeaders joins them as "user:password", Base64-encodes that and prefixes "Basic "
 * for the Authorization header. getSoapHeaders returns null and the request and response hooks do
 * nothing, so the whole job happens in getTransportHeaders.
 */
package com.jalmedex.capeconnect.soap.proxy.authenticator;

import com.jalmedex.capeconnect.api.call.WSCallRequest;
import com.jalmedex.capeconnect.api.call.WSCallResponse;
import com.jalmedex.capeconnect.api.message.CCMessage;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.xml.schema.types.formatter.Base64Formatter;

import java.net.URL;
import java.util.Properties;

/**
 * Performs HTTP Basic Authentication.
 */
public class HttpBasicAuthenticator implements Authenticator
	{
	/**
	 * The HTTP header used for authentication ("Authorization").
	 */
	final static String HTTP_HEADER_AUTH = "Authorization";
	
	private String username;
	private String password;
	private URL serverUrl;

	/**
	 * Shared by every instance, since the class keeps it in a static field.
	 */
	private static final Base64Formatter base64Formatter = new Base64Formatter();

	/**
	 * 
	 * @see com.jalmedex.capeconnect.soap.proxy.authenticator.Authenticator#setServerUrl(java.net.URL)
	 */
	public void setServerUrl(URL serverUrl)
		{
		this.serverUrl = serverUrl;
		}

	/**
	 * 
	 * @see com.jalmedex.capeconnect.soap.proxy.authenticator.Authenticator#init(java.lang.String, char[])
	 */
	public void init(String username, char password[])
		{
		this.username = username;
		// A null array throws NullPointerException here, because the String constructor reads the
		// array.
		this.password = new String(password);
		}

	/**
	 * 
	 * @see com.jalmedex.capeconnect.soap.proxy.authenticator.Authenticator#getSoapHeaders()
	 */
	public CCValue[] getSoapHeaders() throws CCValueException
		{
		// Null, as the interface allows, because Basic authentication adds no SOAP header.
		return null;
		}
	
	/**
	 * 
	 * @see com.jalmedex.capeconnect.soap.proxy.authenticator.Authenticator#getTransportHeaders()
	 */
	public Properties getTransportHeaders()
		{
		// A new Properties is built on each call, so headers handed out earlier are not changed by
		// a later init.
		Properties result = new Properties();
		// init must run first, or both values are null and the encoded text is "null:null". For
		// user "ann" with password "pw", the value is "Basic " followed by the encoding of
		// "ann:pw".
		result.setProperty(HTTP_HEADER_AUTH, "Basic " + base64Encode(username + ":" + password));
		return result;
		}

	/**
	 * 
	 * @see com.jalmedex.capeconnect.soap.proxy.authenticator.Authenticator#beforeEncodeRequest(com.jalmedex.capeconnect.api.call.WSCallRequest)
	 */
	public void beforeEncodeRequest(WSCallRequest callRequest)
		{
		}

	/**
	 * 
	 * @see com.jalmedex.capeconnect.soap.proxy.authenticator.Authenticator#afterEncodeRequest(com.jalmedex.capeconnect.api.message.CCMessage)
	 */
	public void afterEncodeRequest(CCMessage requestMsg)
		{
		}

	/**
	 * 
	 * @see com.jalmedex.capeconnect.soap.proxy.authenticator.Authenticator#beforeDecodeResponse(com.jalmedex.capeconnect.api.message.CCMessage)
	 */
	public void beforeDecodeResponse(CCMessage responseMsg)
		{
		}

	/**
	 * 
	 * @see com.jalmedex.capeconnect.soap.proxy.authenticator.Authenticator#afterDecodeResponse(com.jalmedex.capeconnect.api.call.WSCallResponse)
	 */
	public void afterDecodeResponse(WSCallResponse callResponse)
		{
		}

	/**
	 * Base 64 encode the specified value.
	 * @param value the value to encode.
	 * @return the encoded value.
	 */
	private String base64Encode(String value)
		{
		// getBytes uses the platform default charset, so the bytes for non-ASCII characters depend
		// on the platform.
		return base64Formatter.format(value.getBytes());
		}
	}
