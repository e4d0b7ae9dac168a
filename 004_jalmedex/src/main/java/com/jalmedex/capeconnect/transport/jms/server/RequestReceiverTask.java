/*
 * Pulls JMS messages from one configured endpoint and hands them to the shared inbound queue. Each
 * runInLoop pass looks up the destination, reserves a queue or topic session, and creates a
 * consumer. It then receives until keepRunning is false, putting each non-null message on the
 * channel. The consumer is closed and the session returned in finally blocks. On an exception,
 * handleLoopException logs the error in full only once, using getBool as a logging switch, and
 * sleeps the reconnection interval.
 */
package com.jalmedex.capeconnect.transport.jms.server;

import EDU.oswego.cs.dl.util.concurrent.Channel;

import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.jms.JmsEndpoint;
import com.jalmedex.capeconnect.transport.jms.common.JmsSessionPool;
import com.jalmedex.capeconnect.transport.jms.common.JmsUtil;
import com.jalmedex.capeconnect.transport.jms.common.SessionWrapper;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.thread.KeepGoingRunnable;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.naming.NamingException;

class RequestReceiverTask extends KeepGoingRunnable {
    private static final Logger logger = LogControl.getLogger(RequestReceiverTask.class);
    private static final Logger messageLogger = LogControl.getLogger(RequestReceiverTask.class.getName() + "-message");
    private static final I18NHelper resources = I18NHelper.getInstance(RequestReceiverTask.class);

    private final Channel inboundQueue;
    private final JmsSessionPool jmsSessionProvider;
    private final JmsServerConfig jmsServerConfig;
    private JmsEndpoint listeningEndpoint;
    /**
     * A value of zero or less makes the receive call block with no timeout.
     */
    private long receiveTimeoutMillis;
    private long reConnectionPollingMillis;

    public RequestReceiverTask(Channel aInboundQueue, JmsSessionPool aJmsProviderFacade, JmsServerConfig aJmsConfig) throws TransportException {
        inboundQueue = aInboundQueue;
        jmsSessionProvider = aJmsProviderFacade;
        jmsServerConfig = aJmsConfig;
        listeningEndpoint = aJmsConfig.getConsumerConfig().getJmsEndpoint();

        receiveTimeoutMillis = jmsServerConfig.getConsumerConfig().getReceiveTimeoutMillis();
        reConnectionPollingMillis = jmsServerConfig.getConnectionConfig().getReconnectionPollingMillis();
    }

    protected void runInLoop() throws InterruptedException, NamingException, JMSException {
        Message _jmsMessage;
        MessageConsumer   _messageConsumer     = null;
        boolean           _goodSession         = false;
        Destination       _destination         = null;
        SessionWrapper    _sessionWrapper      = null;

        try {
            // get the destination thingy
            _destination = jmsSessionProvider.lookupDestination(listeningEndpoint);
            if (logger.isDebugEnabled())
                logger.debug("looked up destination for " + listeningEndpoint + "  ,got: " + _destination);

            // get us a session
            _sessionWrapper = jmsSessionProvider.reserveSession(listeningEndpoint.isTypeQueue());
            if (logger.isDebugEnabled())
                logger.debug("took session :" + _sessionWrapper);


            // create a consumer
            _messageConsumer = _sessionWrapper.createConsumerFor(_destination);
            if (logger.isDebugEnabled())
                logger.debug("consumer created :" + _messageConsumer);

            // listen to the work
            while (keepRunning) {
                _jmsMessage = null;
                // With a positive timeout, receive returns null when no message arrives, so
                // keepRunning is checked again at least that often; receive() waits until a
                // message arrives.
                if (receiveTimeoutMillis > 0) {
                    _jmsMessage = _messageConsumer.receive(receiveTimeoutMillis);
                } else {
                    _jmsMessage = _messageConsumer.receive();
                }

                // A false flag means error logging was switched off after a failure. Any receive
                // that returns without throwing, even a null one from a timeout, turns logging
                // back on and logs one message.
                if (! this.getBool()) {
                    this.setBool(true);
                    logger.info(resources.msg("requestreceiver.info.restartlogging"));
                }

                if (logger.isDebugEnabled())
                   logger.debug("Received message : " + _jmsMessage);
                if (messageLogger.isDebugEnabled())
                   messageLogger.debug("Received message : " +  JmsUtil.debug(_jmsMessage));

                if (_jmsMessage != null ) {
                    // Redelivered messages are still queued; they only cause a warning.
                    if (_jmsMessage.getJMSRedelivered()) {
                       logger.warning(resources.msg("requestreceiver.warn.redelivered", _jmsMessage));
                    }
                    // put blocks while the bounded queue is full and throws InterruptedException
                    // if the thread is interrupted, which leaves _goodSession false.
                    inboundQueue.put(_jmsMessage);
                }
            }
            // loop ended without error, so the session is returned as good
            _goodSession = true;
        } finally {
            // The nested finally returns the session even if closing the consumer throws. The
            // session is flagged good only when the loop ended without an exception.
            try {
                if (_messageConsumer!=null) {
                    _messageConsumer.close();
                }
            } finally {
                jmsSessionProvider.returnSession(listeningEndpoint.isTypeQueue(), _sessionWrapper, _goodSession);
            }
        }
    }

    protected void handleLoopException(Exception aE) {
        // An interrupted thread is treated as being stopped, so it is not sleeping before a
        // reconnect and no error is logged.
        if (Thread.currentThread().isInterrupted()) {
            if (logger.isDebugEnabled()) {
                logger.debug("Thread " + Thread.currentThread() + " interrupted - stopping");
            }
        } else if (keepRunning) {
            // only log once if something up
            if (this.getBool()) {
                // log error first time
                logger.error(resources.msg("requestreceiver.error.listening", aE.getMessage()), aE);
                // The flag is cleared after the first full error report, so repeated failures
                // while the broker is down are logged only at debug level until a receive
                // succeeds.
                logger.info(resources.msg("requestreceiver.info.stoplogging"));
                this.setBool(false);
            } else if (logger.isDebugEnabled()) {
                logger.debug("Error in listening to inbound messages " + jmsServerConfig.getShortDesc(), aE);
            }
            // wait a bit before retrying
            try {
                if (logger.isDebugEnabled()) {
                    logger.debug("Sleeping for " + reConnectionPollingMillis + " millis before attempt to reconnect");
                }

                // The pause between attempts comes from the connection config; an interrupt during
                // the sleep is caught and only logged at debug level.
                Thread.currentThread().sleep(reConnectionPollingMillis);
            } catch (InterruptedException aInterruptedException) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Interrupted Exception while sleeping");
                }
            }
        }
        else if (logger.isDebugEnabled())
            logger.debug("Error in listening to inbound messages " + jmsServerConfig.getShortDesc(), aE);
    }
}
