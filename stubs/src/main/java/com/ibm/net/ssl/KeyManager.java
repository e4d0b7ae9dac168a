/*
 * Stand-in for com.ibm.net.ssl.KeyManager of IBM's JSSE (not served by any registry). Written from
 * its caller, 001_com's IbmJsseListener: wraps a javax.net.ssl key manager.
 */
package com.ibm.net.ssl;

public class KeyManager {

    final javax.net.ssl.KeyManager delegate;

    KeyManager(javax.net.ssl.KeyManager delegate) {
        this.delegate = delegate;
    }
}
