/*
 * Pulls call requests from an asynch call invoker, reached through a factory implementation that
 * is loaded by class name on first use and then cached. Each receive method delegates to the
 * invoker's callback with a timeout: the caller's value, -1 for receive(), or 0 for
 * receiveNoWait().
 */
package com.jalmedex.capeconnect.transport.asynch;

import com.jalmedex.capeconnect.wscall.WSCallException;
import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.capeconnect.wscall.asynch.AsynchCallInvokerFactory;

class AsynchCallConsumer{
  private static final String API_FACTORY_IMPL =
      "com.jalmedex.capeconnect.wscall.asynch.impl.AsynchCallInvokerFactoryImpl";

  private AsynchCallInvokerFactory factory;

  public void close() {
  }

  public WSCallRequest receive(long timeoutInMilliseconds) throws WSCallException {
    return getFactory().getAsynchCallInvoker().callback(timeoutInMilliseconds);
  }

  public AsynchCallInvokerFactory getFactory() throws WSCallException {
    if (factory == null) {
      try {
        // The class is loaded and initialized through the current thread's context class loader.
        // ClassNotFound, Instantiation and IllegalAccess failures are each wrapped in a
        // WSCallException that keeps the original as its cause.
        Class factoryClass = Class.forName(API_FACTORY_IMPL, true, Thread.currentThread().getContextClassLoader());
        factory = (AsynchCallInvokerFactory) factoryClass.newInstance();
      } catch (ClassNotFoundException e) {
        throw new WSCallException(e.getMessage(), e);
      } catch (InstantiationException e) {
        throw new WSCallException(e.getMessage(), e);
      } catch (IllegalAccessException e) {
        throw new WSCallException(e.getMessage(), e);
      }
    }
    return factory;
  }

  public WSCallRequest receive() throws WSCallException {
    // What -1 here and 0 in receiveNoWait mean is decided by the invoker's callback.
    return getFactory().getAsynchCallInvoker().callback(-1L);
  }

  public WSCallRequest receiveNoWait() throws WSCallException {
    return getFactory().getAsynchCallInvoker().callback(0L);
  }


}
