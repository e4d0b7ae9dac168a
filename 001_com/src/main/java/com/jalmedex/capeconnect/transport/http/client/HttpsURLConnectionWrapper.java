/*
 * Opens a connection like its parent and, when given an SSL socket factory for a URL whose
 * protocol ends in "s", installs that factory on the connection. The one-argument constructor
 * passes null, so no factory is set.
 */
package com.jalmedex.capeconnect.transport.http.client;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * HttpsURLConnectionWrapper is an HttpURLConnectionWrapper which can apply an SSL socket factory
 * to the wrapped connection.
 */
public class HttpsURLConnectionWrapper extends HttpURLConnectionWrapper {

    private Logger logger = LogControl.getLogger(HttpsURLConnectionWrapper.class);

    public HttpsURLConnectionWrapper(URL url) throws IOException {
        this(url, null);
    }

    public HttpsURLConnectionWrapper(URL url, SSLSocketFactory socketFactory) throws IOException {
        super(url);
        // For "https" the factory is applied; for "http", or with no factory, the constructor
        // returns with the parent's default connection.
        if (socketFactory == null || !url.getProtocol().endsWith("s")) return;

        // only secure protocols get the supplied socket factory
        HttpURLConnection conn = getHttpURLConnection();
        // Logs the connection's actual class before the cast to HttpsURLConnection.
        if (logger.isDebugEnabled()) {
            logger.debug("HttpURLConnection returned is: " + conn.getClass().getName()
                    + "and is " + ((conn instanceof HttpsURLConnection) ? ("") : ("NOT "))
                    + "instance of HttpsURLConnection");
        }

        ((HttpsURLConnection) conn).setSSLSocketFactory(socketFactory);
    }
}
