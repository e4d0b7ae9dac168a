/*
 * Worker that drains call requests from a channel shared with the receiver task. It passes each
 * one, wrapped in an AsynchCallReaderWriter together with the transport config, to a
 * TransportHandler. runInLoop handles one request per call. handleLoopException stays quiet when
 * the thread was interrupted, and logs an error only while keepRunning is still set.
 */
package com.jalmedex.capeconnect.transport.asynch;

import EDU.oswego.cs.dl.util.concurrent.Channel;

import com.jalmedex.capeconnect.transport.TransportHandler;
import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.thread.KeepGoingRunnable;

class AsynchCallProcessorTask extends KeepGoingRunnable {

  private final static Logger logger = LogControl.getLogger(AsynchCallProcessorTask.class);
  // Resources
  private final static I18NHelper resources =
      I18NHelper.getInstance(AsynchCallProcessorTask.class);
  private final Channel inboundQueue;
  private final TransportHandler messageHandler;
  private final AsynchCallTransportConfig callbackConfig;

  public AsynchCallProcessorTask(
      Channel aInboundQueue, AsynchCallTransportConfig aCallbackConfig,
      TransportHandler aTransportHandler) {
    inboundQueue = aInboundQueue;
    messageHandler = aTransportHandler;
    callbackConfig = aCallbackConfig;
  }

  /**
   * Takes the next call request from the inbound queue and hands it to the transport handler.
   */
  protected void runInLoop() throws InterruptedException {

    // take blocks until a request is available; if the thread is interrupted, InterruptedException
    // leaves the method.
    final WSCallRequest _aCallRequest = (WSCallRequest) inboundQueue.take();

    if (_aCallRequest != null) {
      if (logger.isDebugEnabled()) {
        logger.debug("Got a message " + _aCallRequest + " on Thread " + Thread.currentThread());
      }
      if (logger.isDebugEnabled()) {
        logger.debug("Thread " + Thread.currentThread() + " woke up");
      }

      // A new wrapper is built for each request, so requests share no per-call state through it.
      AsynchCallReaderWriter _readerWriter = new AsynchCallReaderWriter(_aCallRequest, callbackConfig);
      messageHandler.handle(_readerWriter);
    }

  }

  protected void handleLoopException(Exception aE) {
    // An interrupted thread is treated as stopping and is only logged at debug level.
    if (Thread.currentThread().isInterrupted()) {
      if (logger.isDebugEnabled()) {
        logger.debug("Thread " + Thread.currentThread() + " interrupted - stopping");
      }
    } else {
      // Errors raised after keepRunning was cleared are dropped without logging.
      if (keepRunning) {
        logger.error(resources.msg("CallbackProcessor.error.processing", aE.getMessage()), aE);
      }
    }
  }
}
