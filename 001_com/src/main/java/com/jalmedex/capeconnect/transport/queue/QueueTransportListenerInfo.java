/*
 * Exposes a queue-based listener's status and controls through ITransportListenerInfo by reading
 * the owning QueueTransportListener's thread count and inbound queue, and by handing name, started
 * state, start and stop to the wrapped TransportListener. Start and stop turn the outcome of the
 * underlying call into a Boolean and log an info message only when that call succeeds.
 */
package com.jalmedex.capeconnect.transport.queue;

import com.jalmedex.capeconnect.transport.ITransportListenerInfo;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.TransportListener;
import com.jalmedex.capeconnect.transport.manager.TransportManager;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

/**
 * <code>ITransportListenerInfo</code> object for queue based transport listeners.
 */
public class QueueTransportListenerInfo implements ITransportListenerInfo {

   private static final Logger logger = LogControl.getLogger(QueueTransportListenerInfo.class);
   private static final I18NHelper mgrResources = I18NHelper.getInstance(TransportManager.class);

   private QueueTransportListener queueListener;
   private TransportListener      transportListener;


   /**
    * Constructor.
    *
    * @param aQueueListener the QueueTransportListener
    * @param aTransportListener the underlying TransportListener
    */
   public QueueTransportListenerInfo(final QueueTransportListener aQueueListener,
                                     final TransportListener      aTransportListener)
   {
      queueListener = aQueueListener;
      transportListener = aTransportListener;
   }

   /**
    * {@inheritDoc}
    */
   public String getName() {
      return transportListener.getName();
   }

   /**
    * {@inheritDoc}
    */
   public Integer getThreadPoolSize() {
      return new Integer(queueListener.getProcessingThreadCount());
   }

   /**
    * {@inheritDoc}
    */
   public Integer getInboundQueueSize() {
      // Capacity is the bound the queue was built with, while getMessagesQueuedCount reports its
      // current fill; a queue built with 50 and holding 3 messages yields 50 here and 3 there.
      return new Integer(queueListener.getInboundQueue().capacity());
   }

   /**
    * {@inheritDoc}
    */
   public Integer getMessagesQueuedCount() {
      return new Integer(queueListener.getInboundQueue().size());
   }

   /**
    * {@inheritDoc}
    */
   public Boolean isStarted() {
      return new Boolean(transportListener.isStarted());
   }

   /**
    * {@inheritDoc}
    */
   public Boolean start() {
      boolean started = false;
      // started becomes true only if start returns without a TransportException, so the info line
      // is logged only on success; on failure the exception is neither logged nor rethrown and
      // false is returned.
      try {
         transportListener.start();
         started = true;
         logger.info(mgrResources.msg("transportmgr.info.listener.start", transportListener.getName(),
                                      transportListener.getEndpoint("")));
      } catch(TransportException transExc) {
      }
      return new Boolean(started);
   }

   /**
    * {@inheritDoc}
    */
   public Boolean stop() {
      boolean stopped = false;
      // Same pattern as start: true only when stop completes, while a TransportException yields
      // false with nothing logged.
      try {
         transportListener.stop();
         stopped = true;
         logger.info(mgrResources.msg("transportmgr.info.listener.stop", transportListener.getName(),
                                      transportListener.getEndpoint("")));
      } catch(TransportException transExc) {
      }
      return new Boolean(stopped);
   }

}
