/*
 * Adapts an HttpURLConnection to HeaderReaderWriter on the client side. getMessageContext turns
 * the response headers into a message context, built on the first call and cached. writeHeaders
 * copies a message context onto the request as request properties with names from
 * HttpTransport.fixHeaderName, skipping two routing keys.
 */
package com.jalmedex.capeconnect.message.transport.http;

import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.message.CCMessageContext;
import com.jalmedex.capeconnect.api.message.transport.HeaderReaderWriter;
import com.jalmedex.capeconnect.ccmessage.DefaultCCMessageContextImpl;

import java.net.HttpURLConnection;
import java.util.Iterator;

/**
* HeaderReaderWriter implementation based on HttpURLConnection
*/
public class HttpURLConnectionHeaderRW implements HeaderReaderWriter {

  private HttpURLConnection httpURLConnection;
  /**
   * Built on the first getMessageContext call and returned as is on later calls.
   */
  private CCMessageContext context;

  public HttpURLConnectionHeaderRW(HttpURLConnection aHttpURLConnection) {
    httpURLConnection = aHttpURLConnection;
  }

  public CCMessageContext getMessageContext() throws CCException {

    if (context == null) {
      context = new DefaultCCMessageContextImpl();

      // Indexing starts at 1 because HttpURLConnection keeps the status line, which has no key, at
      // index 0; the loop stops at the first null key.
      for (int i = 1;; i++) {
        String _hdrKey = httpURLConnection.getHeaderFieldKey(i);

        if (_hdrKey == null) {
          break;
        }

        String _hdrValue = httpURLConnection.getHeaderField(i);

        // A header with no value is stored as an empty string.
        if (_hdrValue == null) {
          _hdrValue = "";
        }

        int length = _hdrValue.length();

        if (length > 1) {
          // for example, 'WWW-Authenticate' uses quoted strings

          char char0 = _hdrValue.charAt(0);
          char charN = _hdrValue.charAt(length - 1);

          // Only a matching pair of outer quotes is removed: "\"abc\"" becomes abc, while a lone
          // quote or mixed quotes stay as they are.
          if (char0 == '"' && charN == '"' || char0 == '\'' && charN == '\'') {
            _hdrValue = _hdrValue.substring(1, length - 1);
          }
        }

        // Keys are lowercased so the lowercase constants in HttpTransport find them.
        context.set(_hdrKey.toLowerCase(), _hdrValue);
      }
    }

    return context;
  }

  /**
   * A request carries no response code, so this does nothing.
   */
  public void writeResponseCode(int aResponseCode) throws CCException {
    // ignore
  }

  public void writeHeaders(CCMessageContext context) throws CCException {
    for (Iterator iter = context.nameIterator(); iter.hasNext();) {
      String name = (String) iter.next();

      if (name.equals("cc.app.name")) {
        // routing property, not an HTTP header
        continue;
      }

      if (name.equals("cc.extra.path.info")) {
        // routing property, not an HTTP header
        continue;
      }

      // Every other value is cast to String; cc.extra.path.info is skipped above because it holds
      // a String[] and would fail this cast.
      httpURLConnection.setRequestProperty(HttpTransport.fixHeaderName(name),
          (String) context.get(name));
    }
  }
}
