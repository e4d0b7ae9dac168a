package com.jalmedex.capeconnect.transport.http.jetty;

import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.utils.I18NHelper;

import java.util.Map;

/**
 * This maintains all the configuration information that is used
 * for Https listeners.
 */
public class HttpsListenerConfig extends HttpListenerConfig {
  private static final I18NHelper resources = I18NHelper.getInstance(HttpsListenerConfig.class);

  /**
   * Property keys read from the same map as the base class settings.
   */
  private static final String KEY_PASSWORD = "keyPassword";
  private static final String KEY_STORE = "keyStore";
  private static final String PASSWORD = "password";
  private static final String NEED_CLIENT_AUTH = "needClientAuth";

  public HttpsListenerConfig(Map aProperties) {
    super(aProperties);
  }

  /**
   * Get the configured key password.
   * @throws com.jalmedex.capeconnect.transport.TransportException When it cannot get a valid password.
   */
  public String getKeyPassword() throws TransportException {
    try {
      String _result = (String) properties.get(KEY_PASSWORD);
      // A missing or empty key password is refused rather than passed on to the listener.
      if (_result == null || "".equals(_result))
        throw new TransportException(resources.msg("httpscfg.error.keypassword"));
      return _result;
    }
    catch (Exception e) {
      // The TransportException thrown above is caught here too and wrapped again with the same
      // message.
      throw new TransportException(resources.msg("httpscfg.error.keypassword"), e);
    }
  }

  /**
   * Get the configured keystore file name
   * @throws com.jalmedex.capeconnect.transport.TransportException When it cannot get a valid keystore.
   */
  public String getKeyStore() throws TransportException {
    try {
      String _result = (String) properties.get(KEY_STORE);
      // A missing or empty keystore name is refused here rather than when the listener opens the
      // file.
      if (_result == null || "".equals(_result))
        throw new TransportException(resources.msg("httpscfg.error.keystore"));
      return _result;
    }
    catch (Exception e) {
      throw new TransportException(resources.msg("httpscfg.error.keystore"), e);
    }
  }

  /**
   * Get the configured password.
   * @throws com.jalmedex.capeconnect.transport.TransportException When it cannot get a valid password.
   */
  public String getPassword() throws TransportException {
    try {
      String _result = (String) properties.get(PASSWORD);
      // The store password follows the same rule: null or "" raises an error.
      if (_result == null || "".equals(_result))
        throw new TransportException(resources.msg("httpscfg.error.passwd"));
      return _result;
    }
    catch (Exception e) {
      throw new TransportException(resources.msg("httpscfg.error.passwd"), e);
    }
  }

  /**
   * Get the configured needClientAuth flag.
   */
  public boolean getNeedClientAuth() {
    // Boolean.valueOf yields true only for "true" in any case; a missing key or any other text
    // gives false, so client authentication is off unless set explicitly.
    return (Boolean.valueOf((String) properties.get(NEED_CLIENT_AUTH))).booleanValue();
  }
}
