/*
 * Stand-in for com.ibm.net.ssl.KeyManagerFactory of IBM's JSSE (not served by any registry).
 * Written from its caller, 001_com's IbmJsseListener: delegates to javax.net.ssl.KeyManagerFactory
 * with the same algorithm name.
 */
package com.ibm.net.ssl;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;

public class KeyManagerFactory {

    private final javax.net.ssl.KeyManagerFactory delegate;

    private KeyManagerFactory(javax.net.ssl.KeyManagerFactory delegate) {
        this.delegate = delegate;
    }

    public static KeyManagerFactory getInstance(String algorithm) throws NoSuchAlgorithmException {
        return new KeyManagerFactory(javax.net.ssl.KeyManagerFactory.getInstance(algorithm));
    }

    public void init(KeyStore ks, char[] password) throws GeneralSecurityException {
        delegate.init(ks, password);
    }

    public KeyManager[] getKeyManagers() {
        javax.net.ssl.KeyManager[] managers = delegate.getKeyManagers();
        KeyManager[] result = new KeyManager[managers.length];
        for (int i = 0; i < managers.length; i++) {
            result[i] = new KeyManager(managers[i]);
        }
        return result;
    }
}
