/*
 * Listening loop that pulls call requests from an AsynchCallConsumer and puts each non-null one on
 * a channel shared with the processing tasks. One runInLoop call creates a consumer and receives
 * until keepRunning is cleared. It closes the consumer in a finally block, even when a receive or
 * put throws. A flag read by getBool and set by setBool throttles error logging: the first failure
 * is logged in full and turns logging off, and later failures go to debug. The next successful
 * receive turns logging back on with an info message.
 */
package com.jalmedex.capeconnect.transport.asynch;

import EDU.oswego.cs.dl.util.concurrent.Channel;

import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.wscall.WSCallException;
import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.thread.KeepGoingRunnable;

class AsynchCallReceiverTask extends KeepGoingRunnable {
  private final static Logger logger = LogControl.getLogger(AsynchCallReceiverTask.class);
  // Resources
  private final static I18NHelper resources =
      I18NHelper.getInstance(AsynchCallReceiverTask.class);  private final Channel inboundQueue;
  private final AsynchCallTransportConfig callbackTransportConfig;
  private long receiveTimeoutMillis;

  public AsynchCallReceiverTask(Channel aInboundQueue, AsynchCallTransportConfig aConfig) throws TransportException {
    inboundQueue = aInboundQueue;
    callbackTransportConfig = aConfig;
    // The timeout is read once here, so later changes to the config do not reach this task.
    receiveTimeoutMillis = callbackTransportConfig.getReceiveTimeoutMillis();
  }

  protected void runInLoop() throws InterruptedException, WSCallException {
    AsynchCallConsumer _messageConsumer = null;

    try {
      _messageConsumer = new AsynchCallConsumer();

      if (logger.isDebugEnabled()) {
        logger.debug("consumer created :" + _messageConsumer);
      }

      while (keepRunning) {
        WSCallRequest _aCallRequest = null;
        // A timeout of zero or less falls through to receive(), which passes -1. With the default
        // 30 minutes, each call waits up to 1,800,000 ms.
        if (receiveTimeoutMillis > 0) {
         _aCallRequest = _messageConsumer.receive(receiveTimeoutMillis);
        } else {
          _aCallRequest = _messageConsumer.receive();
        }

        if (!getBool()) {
          setBool(true);
          logger.info(resources.msg("CallbackReceiver.info.restartlogging"));
        }

        if (logger.isDebugEnabled()) {
          logger.debug("Received message : " + _aCallRequest);
        }

        // A null result is skipped; put can block while a bounded channel is full.
        if (_aCallRequest != null) {
          inboundQueue.put(_aCallRequest);
        }
      }
    } finally {
      if (_messageConsumer != null) {
        _messageConsumer.close();
      }
    }
  }

  protected void handleLoopException(Exception aE) {
    if (Thread.currentThread().isInterrupted()) {
      if (logger.isDebugEnabled()) {
        logger.debug("Thread " + Thread.currentThread() + " interrupted - stopping");
      }
    } else {
      if (keepRunning) {
        if (getBool()) {
          logger.error(resources.msg("CallbackReceiver.error.listening", aE.getMessage()), aE);
          logger.info(resources.msg("CallbackReceiver.info.stoplogging"));
          setBool(false);
        } else {
          if (logger.isDebugEnabled()) {
            logger.debug("Error in listening to inbound messages " + callbackTransportConfig, aE);
          }
        }
      } else {
        if (logger.isDebugEnabled()) {
          logger.debug("Error in listening to inbound messages " + aE);
        }
      }
    }
  }
}
