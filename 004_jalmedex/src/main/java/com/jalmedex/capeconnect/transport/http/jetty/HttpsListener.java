/*
 * Specializes HttpListener for HTTPS. It wraps the property map in an HttpsListenerConfig and,
 * once the HTTPS transport feature is licensed, asks JettyUtils for a JSSE listener. Any failure
 * to create that listener becomes a TransportException.
 */
package com.jalmedex.capeconnect.transport.http.jetty;

import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.licensing.FeatureSet;
import com.jalmedex.licensing.LicenseManager;
import com.jalmedex.utils.I18NHelper;

import java.util.Map;

import org.mortbay.http.SocketListener;

public class HttpsListener extends HttpListener {
  private static final I18NHelper resources = I18NHelper.getInstance(HttpsListener.class);

  public String getType() {
    return "https";
  }

  protected HttpListenerConfig getConfig(Map props) {
    return new HttpsListenerConfig(props);
  }
  
   protected SocketListener createSocketListener(HttpListenerConfig config) throws TransportException {
    if (!LicenseManager.getInstance().isEnabled(FeatureSet.HTTPS_TRANSPORT))
      throw new TransportException(resources.msg("httpslistener.license.invalid"));
    // The cast sits outside the try, so a config that is not an HttpsListenerConfig fails with
    // ClassCastException rather than TransportException.
    HttpsListenerConfig _config = (HttpsListenerConfig) config;
    
    try {
      return JettyUtils.createJsseListener(_config);
    }
    catch (Exception e) {
      throw new TransportException(resources.msg("httpslistener.error.jsse.creation", e.getMessage()), e);
    }
  }
}
