package com.jalmedex.capeconnect.soap.proxy.backend;

import com.jalmedex.capeconnect.soap.proxy.backend.impl.DefaultBackendExecutor;

import java.util.HashMap;
import java.util.Map;

/**
 * A factory of backend executors; keeps track of executors for various
 * endpoint schemes.
 *
 */
public class BackendExecutorFactory {
    /**
     * Name of the class that implements the SOAP backend.
     */
    private static final String SOAP_CLASS =
        "com.jalmedex.capeconnect.soap.proxy.backend.impl.SoapBackendExecutor";

    /**
     * Name of the class that implements the legacy backend.
     */
    private static final String CALL_CLASS =
        "com.jalmedex.capeconnect.soap.proxy.backend.impl.CallBackendExecutor";

    /**
     * The default that is being returned if there is no known backend.
     */
    private static final BackendExecutor DEFAULT_BACKEND =
        new DefaultBackendExecutor();

    /**
     * Keeps track of backends for each scheme.
     */
    private static final Map backends = new HashMap();
    static {
        // Each backend is loaded by name, so a missing class or failed constructor only leaves its
        // scheme unregistered. Catching Throwable also covers NoClassDefFoundError.
        try {
            Class clazz = Class.forName(SOAP_CLASS);
            Object o = clazz.newInstance();
            backends.put("soap", o);
        }
        catch (Throwable e) {
            // no soap support: ignore
        }
        try {
            Class clazz = Class.forName(CALL_CLASS);
            Object o = clazz.newInstance();
            backends.put("call", o);
        }
        catch (Throwable e) {
            // no legacy support: ignore
        }
    }

    /**
     * Returns the specified scheme or the default scheme.
     * @param uri The endpoint URI.
     * @return The backend for the specified URI or the default one.
     */
    public static BackendExecutor getBackendFor(String uri) {
        if (null == uri) {
            return DEFAULT_BACKEND;
        }
        // The key is the text before the first colon: "soap:x" gives "soap". With no colon, or one
        // at index 0, the whole string is the key. Lookup is case-sensitive.
        int colon = uri.indexOf(':');
        if (colon > 0) {
            uri = uri.substring(0, colon);
        }
        Object o = backends.get(uri);
        // Unknown schemes fall back to the default executor, so this never returns null.
        if (o == null) {
            return DEFAULT_BACKEND;
        }
        return (BackendExecutor) o;
    }
}
