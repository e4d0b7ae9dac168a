/*
 * Builds connection wrappers for a URL. An https URL gets an HTTPS wrapper whose socket factory is
 * derived from the given HttpConfig, and any other URL gets a plain HTTP wrapper. SSL socket
 * factories are built once per config object and kept in a static map shared by all callers.
 * getSSLSocketFactory is synchronized, so two threads cannot build and store a factory for the
 * same config at once. When the config names a key store, that one file supplies both the client
 * keys and the trusted certificates; otherwise the JVM default SSL factory is used.
 */
package com.jalmedex.capeconnect.transport.http.client;

import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.FileUtils;
import com.jalmedex.utils.I18NHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * A factory for creating {@link HttpURLConnectionWrapper HTTP wrapped connection} objects.
 */
public class ConnectionWrapperFactory {

    private static final Logger logger = LogControl.getLogger(ConnectionWrapperFactory.class);
    private static final I18NHelper resources = I18NHelper.getInstance(ConnectionWrapperFactory.class);

    /**
     * Maps each HttpConfig to its SSLSocketFactory. Nothing here removes entries, so a config
     * keeps the first factory built for it even if its key store file later changes.
     */
    private static final Map factoryMap = Collections.synchronizedMap(new HashMap());

    public static final String DEFAULT_KEYSTORE_TYPE = KeyStore.getDefaultType();


    /**
     * Creates an {@link HttpURLConnectionWrapper} for the specified URL.
     *
     * @param url	The URL to be connected.
     * @param httpConfig	An {@link HttpConfig} object in which is encapsulated the configuration for handling the connection.
     */
    public static HttpURLConnectionWrapper create(URL url, HttpConfig httpConfig) throws IOException  {

        HttpURLConnectionWrapper con = null;

        // Any protocol other than https, not only http, falls through to the plain wrapper.
        if (url.getProtocol().equals("https")) {
            // Use the HTTPS secure factory
            SSLSocketFactory factory = getSSLSocketFactory(httpConfig);
            // Tunnel through the HTTPS proxy when one is configured
            if (httpConfig.getHttpsProxyHost() != null) {
                // Only the proxy host is checked here. The tunnel factory is handed the cached SSL
                // factory to layer over.
                factory = TunnelSSLSocketFactory.getInstance(url, httpConfig, factory);
            }
            con = new HttpsURLConnectionWrapper(url,factory);
        }
        else {
            // Just use the basic factory
            con = new HttpURLConnectionWrapper(url);
        }

        return con;
    }


    /**
     * Returns an {@link javax.net.ssl.SSLSocketFactory} for the specified configuration.
     */
    private static synchronized SSLSocketFactory getSSLSocketFactory(HttpConfig httpConfig) throws TransportException {
        SSLSocketFactory factory = null;
        boolean debugEnabled = logger.isDebugEnabled();
        //
        // Factories are cached per 'httpConfig' object.
        //
        factory = (SSLSocketFactory)factoryMap.get(httpConfig);

        if (factory == null) {

            //  No factory: create one and store it in the cache
            if (debugEnabled) {
                logger.debug("No existing SSLSocketFactory - creating new one...");
            }
            try {

                SSLContext sslContext = SSLContext.getInstance("SSL");
                if (httpConfig.getKeyStoreFile()!= null) {
                    KeyStore keyStore = KeyStore.getInstance(DEFAULT_KEYSTORE_TYPE);

                    File keyStoreFile = FileUtils.resolveRelativePath(httpConfig.getKeyStoreFile());

                    // If no password (it's optional) then use null; the keystore APIs take char[].
                    char[] keyStorePassword = (httpConfig.getKeyStorePassword()==null) ? null : httpConfig.getKeyStorePassword().toCharArray();
                    char[] keyPassword = (httpConfig.getKeyPassword()==null) ? null : httpConfig.getKeyPassword().toCharArray();

                    if (debugEnabled) {
                        // Only whether each password is set is logged, never its value.
                        logger.debug("Client Keystore file is "+keyStoreFile.getAbsoluteFile()+" ("+((keyStoreFile.exists())?"exists":"doesn't exist")+")");
                        logger.debug("KeyStorePassword is "+((keyStorePassword==null)?"NOT ":"")+"set");
                        logger.debug("KeyPassword is "+((keyPassword==null)?"NOT ":"")+"set");
                    }

                    FileInputStream keyStoreIn = new FileInputStream(keyStoreFile);
                    try {
                        keyStore.load(keyStoreIn, keyStorePassword);
                    }
                    finally {
                        // Closing in finally releases the file even when load fails on a bad
                        // password or format; that IOException then reaches the catch below.
                        keyStoreIn.close();
                    }

                    if (debugEnabled) {
                        Enumeration enumer= keyStore.aliases();
                        while (enumer.hasMoreElements()) {
                            logger.debug("Alias: "+enumer.nextElement());
                        }
                    }

                    KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
                    keyManagerFactory.init(keyStore, keyPassword);
                    KeyManager[] keyManagers = keyManagerFactory.getKeyManagers();

                    TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("SunX509", "SunJSSE");
                    // The key store also serves as the trust store
                    trustManagerFactory.init(keyStore);
                    TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

                    // Both managers come from the same key store, so the server's certificate must
                    // chain to an entry in this file.
                    sslContext.init(keyManagers, trustManagers, SecureRandom.getInstance("SHA1PRNG"));
                    factory = sslContext.getSocketFactory();
                }
                else {
                    // Without a key store file, no client certificate is offered and the JVM
                    // default trust settings apply.
                    factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
                }

                // Only a factory that was built successfully is cached. On any exception nothing
                // is stored, so the next call with this config tries again.
                factoryMap.put(httpConfig,factory);
            }
            catch (IOException ioexc) {
                // I/O failures, including a missing key store file, name the configured key store
                // path in the message.
                throw new TransportException(resources.msg("httpstransport.error.loading_keystore", httpConfig.getKeyStoreFile(), ioexc.getMessage()), ioexc);
            }
            catch (Exception exc) {
                // Any other failure, such as an unavailable algorithm or provider, gets the
                // generic init message.
                throw new TransportException(resources.msg("httpstransport.error.init", exc.getMessage()), exc);
            }
        }
        return factory;
    }
}
