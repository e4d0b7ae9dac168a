/*
 * Presents the response headers of a URLConnection as a CCMessageHeaders map, copied lazily on
 * first use. Every public method calls init first, so the connection's headers are read once into
 * a map keyed by lower-cased name. Later setHeader, removeHeader or removeAllHeaders calls change
 * only that map, never the connection.
 */
package com.jalmedex.capeconnect.transport.http.client;

import com.jalmedex.capeconnect.message.CCMessageHeaders;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.net.URLConnection;
import java.util.Iterator;
import java.util.Map;

/**
 * Class which wraps a URLConnection to provide a CCMessageHeaders
 * implementation.
 */
class URLConnectionHeaders implements CCMessageHeaders
{
  private final URLConnection urlConnection;
  private Map map;

  /**
   * Instantiate an CCMessageHeaders implementation using
   * a URLConnection
   */
  public URLConnectionHeaders(URLConnection aURLConnection)
  {
    super();
    urlConnection = aURLConnection;
  }

  public String getHeader(String name)
  {
    init();
    // Lookups are lower-cased as well, so "Content-Type" and "content-type" find the same entry.
    return (String) map.get(lc(name));
  }

  public void setHeader(String name, String value)
  {
    init();
    map.put(lc(name), value);
  }

  public String removeHeader(String name)
  {
    init();
    return (String) map.remove(lc(name));
  }

  public void removeAllHeaders()
  {
    init();
    map.clear();
  }

  public Iterator nameIterator()
  {
    init();
    return map.keySet().iterator();
  }

  private static String lc(String aString)
  {
    // null-safe lower-casing of header names
    return aString == null ? aString : aString.toLowerCase();
  }

  private void init()
  {
    if (map == null)
    {
      map = CollectionsFactory.createMap(31);
      copyHeaders();
    }
  }

  private void copyHeaders()
  {
    // Index 0 is skipped because HttpURLConnection reports the status line there with a null key,
    // which would end the loop at once; the loop stops at the first later null key, and a repeated
    // header name keeps only its last value.
    int i = 1;

    while (true)
    {
      String _hdrKey = urlConnection.getHeaderFieldKey(i);
      if (_hdrKey == null)
      {
        break;
      }
      String _hdrValue = urlConnection.getHeaderField(i);

      if (_hdrValue == null)
      {
        _hdrValue = "";
      }
      else
      { 
        //remove leading and trailing quotes added around some HTTP headers
        int length = _hdrValue.length();

        // Quotes are stripped only when both ends match, so "abc" in double quotes becomes abc,
        // while a lone quote character or a value opening with one quote kind and closing with the
        // other stays as is.
        if (length > 1)
        {
          char char0 = _hdrValue.charAt(0);
          char charN = _hdrValue.charAt(length-1);

          if( (char0 == '"' && charN == '"')
          ||  (char0 == '\'' && charN == '\'') )
          {
            _hdrValue = _hdrValue.substring(1, length-1);
          }
        }
      }

      setHeader(_hdrKey, _hdrValue);
      ++i;
    }
  }
}
