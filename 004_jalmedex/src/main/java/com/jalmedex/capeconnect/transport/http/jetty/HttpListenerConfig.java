package com.jalmedex.capeconnect.transport.http.jetty;

import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.TypeUtils;

import java.util.Map;

/**
 * This maintains all the configuration information that is used
 * for starting Http and Https listeners.
 */
public class HttpListenerConfig {
  private static final I18NHelper resources = I18NHelper.getInstance(HttpListenerConfig.class);

  private static final String PORT_KEY = "port";
  private static final String CONTEXT_KEY = "context";
  private static final String MIN_THREADS_KEY = "minThreads";
  private static final String MAX_THREADS_KEY = "maxThreads";
  private static final String MAX_BUSY_TIMEOUT_KEY = "lowResourcePersistTimeMs";
  private static final String MAX_IDLE_TIMEOUT_KEY = "maxIdleTimeMs";

  protected Map properties = null;

  public HttpListenerConfig(Map aProperties) {
    properties = aProperties;
  }

  /**
   * Get the configured port.
   * @throws com.jalmedex.capeconnect.transport.TransportException When it cannot get a valid port.
   */
  public int getPort() throws TransportException {
    try {
      // A missing key gives a null string, which parseInt rejects with NumberFormatException, so
      // an absent port is reported with the same message as a malformed one.
      int _result = Integer.parseInt((String) properties.get(PORT_KEY));
      // Only negative values are rejected: "0" is returned as is, while "-1" raises the error.
      if (_result < 0) throw new TransportException(resources.msg("httpcfg.error.port", _result));
      return _result;
    }
    catch (NumberFormatException e) {
      throw new TransportException(resources.msg("httpcfg.error.port", e.getMessage()), e);
    }
  }

  /**
   * Get the configured minThreads setting.
   * @throws com.jalmedex.capeconnect.transport.TransportException When it cannot get a valid configuration value
   *  for the minimum threads setting.
   */
  public int getMinThreads() throws TransportException {
    try {
      // As with the port, a missing or non-numeric value lands in the catch below, and zero is
      // accepted.
      int _result = Integer.parseInt((String) properties.get(MIN_THREADS_KEY));
      if (_result < 0) throw new TransportException(resources.msg("httpcfg.error.minthreads", _result));
      return _result;
    }
    catch (NumberFormatException e) {
      throw new TransportException(resources.msg("httpcfg.error.minthreads", e.getMessage()), e);
    }
  }

  /**
   * Get the configured maxThreads setting.
   * @throws com.jalmedex.capeconnect.transport.TransportException When it cannot get a valid configuration value
   *  for the maximum threads setting.
   */
  public int getMaxThreads() throws TransportException {
    try {
      int _result = Integer.parseInt((String) properties.get(MAX_THREADS_KEY));
      if (_result < 0) throw new TransportException(resources.msg("httpcfg.error.maxthreads", _result));
      return _result;
    }
    catch (NumberFormatException e) {
      throw new TransportException(resources.msg("httpcfg.error.maxthreads", e.getMessage()), e);
    }
  }

  /**
   * Get the configured maximum time to remain in a busy (low resource) state
   * before the connection is closed (in milliseconds), or -1 if not set.
   */
  public int getMaxBusyTimeout() throws TransportException {
    // -1 is the "not set" result; configSocketListener applies only values of 0 or more, so -1
    // leaves the listener's own timeout in place.
    int _result = TypeUtils.getint(properties.get(MAX_BUSY_TIMEOUT_KEY), -1);
    return _result;
  }

  /**
   * Get the configured maximum time to remain idle before the connection is
   * closed (in milliseconds), or -1 if not set.
   */
  public int getMaxIdleTimeout() throws TransportException {
    int _result = TypeUtils.getint(properties.get(MAX_IDLE_TIMEOUT_KEY), -1);
    return _result;
  }

  /**
   * Get the configured context path.
   * @throws com.jalmedex.capeconnect.transport.TransportException When it cannot get a valid configuration value
   *  for the context path.
   */
  public String getContextPath() throws TransportException {
    try {
      String _result = (String) properties.get(CONTEXT_KEY);
      // Both a missing and an empty value are refused.
      if (_result == null || "".equals(_result))
        throw new TransportException(resources.msg("httpcfg.error.ctxpath"));
      return _result;
    }
    catch (Exception e) {
      // Anything thrown above, including the TransportException itself or a ClassCastException
      // from a non-String value, ends up as the same context-path error.
      throw new TransportException(resources.msg("httpcfg.error.ctxpath"), e);
    }
  }

  public int hashCode() {
    return properties.hashCode();
  }

  /**
   * Equality and hashCode depend only on the property map, so configs of either class built from
   * equal maps compare equal.
   */
  public boolean equals(Object obj) {
    if (!(obj instanceof HttpListenerConfig)) return false;
    HttpListenerConfig _cfg = (HttpListenerConfig) obj;

    return this.properties.equals(_cfg.properties);
  }

}
