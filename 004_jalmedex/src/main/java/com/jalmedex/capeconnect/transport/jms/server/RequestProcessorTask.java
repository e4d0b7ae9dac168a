/*
 * Worker body shared by every processing thread. Each pass of runInLoop blocks on the shared
 * inbound queue, wraps the JMS message in a SoapJmsReaderWriter and passes it to the transport
 * handler. The inherited boolean flag suppresses repeated error logs. The first failure while
 * running is logged in full and turns the flag off, later failures go to debug only, and the next
 * successful message turns full logging back on with an info message.
 */
package com.jalmedex.capeconnect.transport.jms.server;

import EDU.oswego.cs.dl.util.concurrent.Channel;

import com.jalmedex.capeconnect.transport.TransportHandler;
import com.jalmedex.capeconnect.transport.jms.common.JmsSessionPool;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.thread.KeepGoingRunnable;

import javax.jms.Message;

class RequestProcessorTask extends KeepGoingRunnable {
    private static final Logger logger = LogControl.getLogger(RequestProcessorTask.class);
    private static final I18NHelper resources = I18NHelper.getInstance(RequestProcessorTask.class);

    private final Channel inboundQueue;
    private final TransportHandler messageHandler;
    private final JmsSessionPool jmsSessionProvider;
    private final JmsServerConfig jmsServerConfig;

    public RequestProcessorTask(Channel aInboundQueue, JmsSessionPool aJmsSessionProvider, JmsServerConfig aJmsServerConfig, TransportHandler aTransportHandler) {
        inboundQueue = aInboundQueue;
        messageHandler = aTransportHandler;
        jmsSessionProvider = aJmsSessionProvider;
        jmsServerConfig = aJmsServerConfig;
    }

    protected void runInLoop() throws InterruptedException {

        // take blocks until a message is available; an interrupt from stop ends the wait with
        // InterruptedException, which reaches handleLoopException.
        final Message _jmsRequestMessage = (Message)inboundQueue.take();
        if (_jmsRequestMessage != null) {
            // A new reader/writer is built for each message and receives the session pool and
            // config along with the message.
            JmsReaderWriter _readerWriter = new SoapJmsReaderWriter(_jmsRequestMessage, jmsSessionProvider,jmsServerConfig);

            // hand off to the gateway processing
            messageHandler.handle(_readerWriter);

            // if we had logged an error restart logging and tell user we are back up and running
            if (!this.getBool()) {
                // Reached only after handle returns without throwing, so one handled message is
                // enough to count as recovery.
                this.setBool(true);
                logger.info(resources.msg("requestprocessor.info.restartlogging"));
            }
        }
    }

    protected void handleLoopException(Exception aE) {
        // An interrupted thread is only noted at debug level. Errors that arrive after keepRunning
        // has turned false are not logged at all.
        if (Thread.currentThread().isInterrupted()) {
            if (logger.isDebugEnabled()) {
                logger.debug("Thread " + Thread.currentThread() + " interrupted - stopping");
            }
        } else if (keepRunning) {
            if (this.getBool()) {
                logger.error(resources.msg("requestprocessor.error.processing", aE.getMessage()), aE);
                logger.info(resources.msg("requestprocessor.info.stoplogging"));
                this.setBool(false);
            } else if (logger.isDebugEnabled()) {
                logger.debug("Error in processing to inbound messages on " + jmsServerConfig.getShortDesc() + " " + Thread.currentThread(), aE);
            }
        }
    }

}
