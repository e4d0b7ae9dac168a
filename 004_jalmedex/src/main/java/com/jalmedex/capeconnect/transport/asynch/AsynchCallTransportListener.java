/*
 * Transport listener of type "asynch" that wraps an AsynchCallTransportListenerImpl. init builds
 * that instance from a default AsynchCallTransportConfig, the handler and the class loader. start
 * and stop forward to it only when the state changes, so repeated calls do nothing. init must come
 * first, because start uses the instance it creates.
 */
package com.jalmedex.capeconnect.transport.asynch;

import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.TransportHandler;
import com.jalmedex.capeconnect.transport.TransportListener;
import com.jalmedex.utils.I18NHelper;

import java.util.Map;

public class AsynchCallTransportListener implements TransportListener {
  private final static I18NHelper resources =
      I18NHelper.getInstance(AsynchCallTransportListener.class);

  private String name;
  /**
   * Volatile, so isStarted sees changes made by another thread.
   */
  private volatile boolean started = false;
  private AsynchCallTransportListenerImpl listenerImpl;

  public AsynchCallTransportListener() {
    super();
  }

  public void init(String aName, TransportHandler aHandler, Map props, ClassLoader aClassLoader)
      throws TransportException {
    name = aName;
    // Config values come only from AsynchCallTransportConfig's defaults: inbound capacity 1000,
    // one processing thread and a 30-minute receive timeout.
    AsynchCallTransportConfig _config = new AsynchCallTransportConfig();
    listenerImpl = new AsynchCallTransportListenerImpl(_config, aHandler, aClassLoader);
  }

  public String getName() {
    return name;
  }

  public String getType() {
    return "asynch";
  }

  public boolean isStarted() {
    return started;
  }

  public void start() throws TransportException {
    if (!started) {
      listenerImpl.start();
      started = true;
    }
  }

  public void stop() throws TransportException {
    if (started) {
      listenerImpl.stop();
      started = false;
    }
  }

  public String getEndpoint(String appName) {
    return "";
  }
}
