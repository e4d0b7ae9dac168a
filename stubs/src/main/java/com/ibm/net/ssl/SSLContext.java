/*
 * Stand-in for com.ibm.net.ssl.SSLContext of IBM's JSSE (not served by any registry). Written from
 * its caller, 001_com's IbmJsseListener: delegates to javax.net.ssl.SSLContext.
 */
package com.ibm.net.ssl;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLServerSocketFactory;

public class SSLContext {

    private final javax.net.ssl.SSLContext delegate;

    private SSLContext(javax.net.ssl.SSLContext delegate) {
        this.delegate = delegate;
    }

    public static SSLContext getInstance(String protocol) throws NoSuchAlgorithmException {
        return new SSLContext(javax.net.ssl.SSLContext.getInstance(protocol));
    }

    public void init(KeyManager[] keyManagers, TrustManager[] trustManagers, SecureRandom random) throws KeyManagementException {
        javax.net.ssl.KeyManager[] km = null;
        if (keyManagers != null) {
            km = new javax.net.ssl.KeyManager[keyManagers.length];
            for (int i = 0; i < km.length; i++) {
                km[i] = keyManagers[i].delegate;
            }
        }
        javax.net.ssl.TrustManager[] tm = null;
        if (trustManagers != null) {
            tm = new javax.net.ssl.TrustManager[trustManagers.length];
            for (int i = 0; i < tm.length; i++) {
                tm[i] = trustManagers[i].delegate;
            }
        }
        delegate.init(km, tm, random);
    }

    public SSLServerSocketFactory getServerSocketFactory() {
        return delegate.getServerSocketFactory();
    }
}
