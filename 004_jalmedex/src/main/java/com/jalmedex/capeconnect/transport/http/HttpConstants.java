package com.jalmedex.capeconnect.transport.http;

/**
 * Interface fields are implicitly public static final, so the modifiers on them change nothing.
 * The content-length and content-type names are lowercase, while the other header names keep their
 * usual mixed case.
 */
public interface HttpConstants {
    
    /**
     * HTTP Header for content length.
     */
    static final String HEADER_CONTENTLENGTH = "content-length";
    
    /**
     * HTTP header for content type.
     */
    static final String HEADER_CONTENTTYPE = "content-type";

	/**
	 * The HTTPHeader SOAPAction.
	 */
	static final String HEADER_SOAPACTION = "SOAPAction";
    
    /**
     * The default character encoding to use when writing
     * out a message out over HTTP.
     */
    static final String DEFAULT_CHAR_ENCODING = "UTF-8";
    
    /**
     * Content-type header value for raw XML.
     */
    static final String CONTENTTYPE_XML = "text/xml";
    
    /**
     * Content-type header value for a multi-part MIME message.
     */
    static final String CONTENTTYPE_MULTIPART = "multipart/related";

    /**
     * HTTP Header indicating if cookies are being set by the server.
     */
    public static final String SET_COOKIE = "Set-Cookie";

    /**
     * Header indicating the client will return cookies in subsequent requests.
     */
    public static final String COOKIE = "Cookie";

    /**
     * HTTP Header indicating if cookies are being set by the server.
     */
    public static final String SET_COOKIE2 = "Set-Cookie2";

    /**
     * Header indicating the client will return cookies in subsequent requests.
     */
    public static final String COOKIE2 = "Cookie2";

    /**
     * HTTP server identifier.
     */
    public static final String SERVER = "Server";
}
