package com.jalmedex.capeconnect.soap.proxy.backend;

/**
 * A number of useful constants for backend endpoint schemes.
 */
public interface BackendConstants {
    /**
     * The SOAP endpoint scheme.
     */
    public static final String SCHEME_SOAP = "soap";
    /**
     * The SOAP endpoint scheme, with a colon at the end.
     */
    public static final String SCHEME_SOAP_COLON = SCHEME_SOAP + ":";
    /**
     * The legacy endpoint scheme.
     */
    public static final String SCHEME_CALL = "call";
    /**
     * The legacy endpoint scheme, with a colon at the end.
     */
    public static final String SCHEME_CALL_COLON = SCHEME_CALL + ":";
}
