/*
 * Stand-in for com.ibm.net.ssl.TrustManager of IBM's JSSE (not served by any registry). Written
 * from its caller, 001_com's IbmJsseListener: wraps a javax.net.ssl trust manager.
 */
package com.ibm.net.ssl;

public class TrustManager {

    final javax.net.ssl.TrustManager delegate;

    TrustManager(javax.net.ssl.TrustManager delegate) {
        this.delegate = delegate;
    }
}
