/*
 * Stand-in for com.ibm.net.ssl.TrustManagerFactory of IBM's JSSE (not served by any registry).
 * Written from its caller, 001_com's IbmJsseListener: delegates to
 * javax.net.ssl.TrustManagerFactory with the same algorithm name.
 */
package com.ibm.net.ssl;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

public class TrustManagerFactory {

    private final javax.net.ssl.TrustManagerFactory delegate;

    private TrustManagerFactory(javax.net.ssl.TrustManagerFactory delegate) {
        this.delegate = delegate;
    }

    public static TrustManagerFactory getInstance(String algorithm) throws NoSuchAlgorithmException {
        return new TrustManagerFactory(javax.net.ssl.TrustManagerFactory.getInstance(algorithm));
    }

    public void init(KeyStore ks) throws KeyStoreException {
        delegate.init(ks);
    }

    public TrustManager[] getTrustManagers() {
        javax.net.ssl.TrustManager[] managers = delegate.getTrustManagers();
        TrustManager[] result = new TrustManager[managers.length];
        for (int i = 0; i < managers.length; i++) {
            result[i] = new TrustManager(managers[i]);
        }
        return result;
    }
}
