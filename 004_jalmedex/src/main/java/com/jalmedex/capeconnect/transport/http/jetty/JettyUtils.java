package com.jalmedex.capeconnect.transport.http.jetty;

import com.jalmedex.capeconnect.transport.TransportException;

import java.io.IOException;
import java.security.Provider;
import java.security.Security;

import org.mortbay.http.JsseListener;
import org.mortbay.http.SocketListener;
import org.mortbay.http.SunJsseListener;

/**
 * Utility class used to process the configuration elements from the {@link HttpListenerConfig}
 * and {@link HttpsListenerConfig} objects and apply them to the appropriate {@link SocketListener}
 * and {@link JsseListener} objects.
 */
public class JettyUtils {

  /**
   * Create a new {@link SocketListener} instance using the supplied configuration.
   * @param config the {@link HttpListenerConfig} object from which to extract the
   *  configuration properties.
   * @return a newly configured {@link SocketListener}
   * @throws TransportException if the configuration properties cannot be processed.
   */
  public static SocketListener createSocketListener(HttpListenerConfig config) throws TransportException {
    // Port and thread settings are required: a missing or invalid value throws before the listener
    // is returned.
    SocketListener _listener = new SocketListener();

    configSocketListener(_listener, config);
    return _listener;
  }

  /**
   * Create a new {@link JsseListener} instance using the supplied configuration.
   * An IBM listener is used if an IBM JSSE provider is installed, otherwise a Sun one.
   * @param config the {@link HttpsListenerConfig} object from which to extract the
   *  configuration properties.
   * @return a newly configured {@link JsseListener}
   * @throws TransportException if the configuration properties cannot be processed.
   * @throws IOException if the listener cannot be created.
   */
  public static JsseListener createJsseListener(HttpsListenerConfig config) throws IOException, TransportException {
    JsseListener listener =  null;

    // Providers are scanned in preference order and the first match wins. IbmJsseListener's own
    // provider registration does not count here, because that class is first initialised only by
    // the new below.
    Provider[] _providers = Security.getProviders();
    for (int i=0; i < _providers.length; i++) {
      Provider _provider = _providers[i];
      String _name = _provider.getName();
      // "JSSE" must occur after the first character of the name: "IBMJSSE" matches at index 3,
      // while a name beginning with "JSSE" does not. The class must also be in a com.ibm package.
      if (_name.indexOf("JSSE") > 0 && _provider.getClass().getName().startsWith("com.ibm."))
	  {
          listener = new IbmJsseListener();
          break;
      }
    }
    if(listener == null) listener = new SunJsseListener();
    configJsseListener(listener, config);
    return listener;
  }

  protected static void configSocketListener(SocketListener aJettySocketListener, HttpListenerConfig aCfg) throws TransportException {
    aJettySocketListener.setPort(aCfg.getPort());
    aJettySocketListener.setMinThreads(aCfg.getMinThreads());
    aJettySocketListener.setMaxThreads(aCfg.getMaxThreads());
    int maxIdleTimeout = aCfg.getMaxIdleTimeout();
    // A configured 0 is still applied; only the -1 "not set" result is skipped.
    if (maxIdleTimeout >= 0) aJettySocketListener.setMaxIdleTimeMs(maxIdleTimeout);
    int maxBusyTimeout = aCfg.getMaxBusyTimeout();
    if (maxBusyTimeout >= 0) aJettySocketListener.setLowResourcePersistTimeMs(maxBusyTimeout);
  }
  
  protected static void configJsseListener(JsseListener aJettySocketListener, HttpsListenerConfig aCfg) throws TransportException {
    // Socket settings go first, so a bad port or thread count fails before any keystore setting is
    // read.
    configSocketListener(aJettySocketListener, aCfg);
    // Both branches apply the same four settings, and each getter throws if its value is missing
    // or empty. A JsseListener of any other type gets only the socket settings.
    if(aJettySocketListener instanceof SunJsseListener)
	{
    	SunJsseListener _listener = (SunJsseListener) aJettySocketListener;
		_listener.setKeyPassword(aCfg.getKeyPassword());
		_listener.setKeystore(aCfg.getKeyStore());
		_listener.setPassword(aCfg.getPassword());
		_listener.setNeedClientAuth(aCfg.getNeedClientAuth());
	}
	else if(aJettySocketListener instanceof IbmJsseListener)
	{
		IbmJsseListener _listener = (IbmJsseListener)aJettySocketListener;
		_listener.setKeyPassword(aCfg.getKeyPassword());
		_listener.setKeystore(aCfg.getKeyStore());
		_listener.setPassword(aCfg.getPassword());
		_listener.setNeedClientAuth(aCfg.getNeedClientAuth());
	}
  }
}
