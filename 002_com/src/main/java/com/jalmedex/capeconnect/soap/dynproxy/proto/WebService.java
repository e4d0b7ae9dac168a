package com.jalmedex.capeconnect.soap.dynproxy.proto;

/**
 * The standard base interface for SOAP WebService protocol interfaces.
 */
public interface WebService {
	/**
	 * Set the BaseUri. This is used to define the base for the Uri. The
	 * full (Target) Uri is contsructed from this optionaly with the method. 
	 */
	public void $_setBaseUri(String uri);

	/**
	 * Set the flag indicated if the base uri is method based or not.
	 * Setting to true means that the Uri used is of the form
	 * "uri#methodName". Setting to false means that the Uri
	 * to the web-service is just "uri".
	 */
	public void $_setUseMethodBasedUri(boolean value);

	/**
	 * Set the ServerUrl (Soap servlet endpoint).
	 */
	public void $_setServerUrl(String url);
}
