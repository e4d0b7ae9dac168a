/*
 * Holds constants shared by the HTTP transport: header names, content types, cookie and auth
 * header names, and client configuration property keys. No methods are declared, so classes just
 * refer to the fields. Every client property key is built from the one scope prefix.
 */
package com.jalmedex.capeconnect.transport.http;

/**
 * Standard HTTP and CapeConnect custom HTTP constants.
 */
public interface HttpConstants {
	/**
	 * These two header names are lower case. HttpUtils.capitalizeHeaderName maps "content-length"
	 * to "Content-Length" and "content-type" to "Content-Type" for output.
	 */
	public static final String HEADER_CONTENTLENGTH = "content-length";
	public static final String HEADER_CONTENTTYPE = "content-type";
	public static final String HEADER_SOAPACTION = "SOAPAction";
	/**
	 * Uses the hyphenated form, the same form HttpUtils.fixUTFEncoding returns when a charset
	 * arrives as "UTF8".
	 */
	public static final String DEFAULT_CHAR_ENCODING = "UTF-8";
	
	public static final String CONTENTTYPE_XML = "text/xml";
	public static final String CONTENTTYPE_MULTIPART = "multipart/related";
	
	// cookie and general cookie-related HTTP headers
	public static final String SET_COOKIE = "Set-Cookie";
	public static final String SET_COOKIE2 = "Set-Cookie2";
	public static final String COOKIE = "Cookie";
	public static final String COOKIE2 = "Cookie2";

	public static final String SERVER = "Server";
	
	// HTTP auth schemes
	public static final String AUTH_TYPE_BASIC = "Basic";
	public static final String AUTH_TYPE_DIGEST = "Digest";

	// holds authorisation data
	public static final String HTTP_AUTH_HEADER_KEY = "Authorization";
	
	// HTTP client configuration property constants
	public static final String HTTP_CLIENT_TRANSPORT_PROPERTIES_FILE = "HttpTransport.properties";
	/**
	 * Ends with a dot, so derived keys read like "jalmedex.http.client.keyStore".
	 */
	public static final String HTTP_CLIENT_CONFIG_SCOPE = "jalmedex.http.client.";
	public static final String KEYSTORE_LOCATION_PROPERTY = HTTP_CLIENT_CONFIG_SCOPE + "keyStore";
	public static final String KEYSTORE_PASSWORD_PROPERTY = HTTP_CLIENT_CONFIG_SCOPE + "keyStorePassword";
	public static final String KEY_PASSWORD_PROPERTY = HTTP_CLIENT_CONFIG_SCOPE + "keyPassword";
	
	/**
	 * Concatenation happens at compile time, so this key is "jalmedex.http.client.retry.count";
	 * the delay and log keys follow the same pattern.
	 */
	public static final String RETRY_COUNT_PROPERTY = HTTP_CLIENT_CONFIG_SCOPE + "retry.count";
	public static final String RETRY_DELAY_PROPERTY = HTTP_CLIENT_CONFIG_SCOPE + "retry.delay";
	public static final String RETRY_LOG_PROPERTY = HTTP_CLIENT_CONFIG_SCOPE + "retry.log";
	public static final int DEFAULT_RETRY_DELAY = 3000;
	
	// proxy settings
	public static final String HTTP_PROXY_HOST_PROPERTY = HTTP_CLIENT_CONFIG_SCOPE + "http.proxyHost";
	/**
	 * The proxy keys keep an "http." or "https." segment inside the scope, for example
	 * "jalmedex.http.client.https.proxyHost". They are therefore separate from the JVM-wide
	 * "https.proxyHost" system property.
	 */
	public static final String HTTP_PROXY_PORT_PROPERTY = HTTP_CLIENT_CONFIG_SCOPE + "http.proxyPort";
	public static final String HTTPS_PROXY_HOST_PROPERTY = HTTP_CLIENT_CONFIG_SCOPE + "https.proxyHost";
	public static final String HTTPS_PROXY_PORT_PROPERTY = HTTP_CLIENT_CONFIG_SCOPE + "https.proxyPort";

	public static final String HTTP_PROTOCOL_VERSION_PROPERTY = HTTP_CLIENT_CONFIG_SCOPE + "protocol.version";
	public static final String DEFAULT_HTTP_PROTOCOL_VERSION = "1.0";
	
	public static final String HTTP_SECURE_PROTOCOL = "https";
	/**
	 * CONNECT is the HTTP method that asks a proxy to open a tunnel to a target host, which is how
	 * https traffic passes through a proxy.
	 */
	public static final String CONNECT_OPERATION = "CONNECT";
	public static final String HOST_HEADER = "Host";
	public static final String USER_AGENT_HEADER = "User-agent";
	
	public static final String PROP_HTTP_OK_CODE = "_http_ok_code_";
	public static final String PROP_HTTP_ERROR_CODE = "_http_error_code_";
}
