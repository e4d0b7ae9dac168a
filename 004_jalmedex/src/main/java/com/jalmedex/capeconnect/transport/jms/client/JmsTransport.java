package com.jalmedex.capeconnect.transport.jms.client;

import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.message.CCMessageFactory;
import com.jalmedex.capeconnect.transport.ClientTransport;
import com.jalmedex.capeconnect.transport.Endpoint;
import com.jalmedex.capeconnect.transport.NotificationCallback;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.jms.JmsCCMessageHeaders;
import com.jalmedex.capeconnect.transport.jms.JmsConfig;
import com.jalmedex.capeconnect.transport.jms.JmsConfigReader;
import com.jalmedex.capeconnect.transport.jms.JmsConfigWriter;
import com.jalmedex.capeconnect.transport.jms.JmsEndpoint;
import com.jalmedex.capeconnect.transport.jms.common.CorrelationStrategy;
import com.jalmedex.capeconnect.transport.jms.common.JmsSessionPool;
import com.jalmedex.capeconnect.transport.jms.common.JmsUtil;
import com.jalmedex.capeconnect.transport.jms.common.SessionWithConsumer;
import com.jalmedex.capeconnect.transport.jms.common.SessionWrapper;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.io.IOException;
import java.io.InputStream;
import java.security.Principal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.TopicSession;
import javax.naming.NamingException;

/**
* Represents a SOAP-based transport that sends SOAP-based messages through one of JMS destinations.
* This client-side JMS transport can either send a SOAP message to a JMS destination or to retrieve
* a response to a SOAP message from a JMS destination.  In the latter case, the communication is
* synchronous - the client blocks when waiting for a response.
*
*/
public class JmsTransport implements ClientTransport {
    
    private static final Logger logger = LogControl.getLogger(JmsTransport.class);
    private static final Logger messageLogger = LogControl.getLogger(JmsTransport.class.getName() + "-message");
    private static final I18NHelper resources = I18NHelper.getInstance(JmsTransport.class);
    
    private static Map defaultConfigData = Collections.EMPTY_MAP;
    
    private static JmsConfigReader configReader = new JmsConfigReader();
    private static JmsConfigWriter configWriter = new JmsConfigWriter();
    private JmsConfig jmsConfig;
    
    private JmsSessionPool jmsSessionPool;
    
    private Map futureMap = Collections.synchronizedMap(new HashMap(13));
    private Map reservedSessionsWithConsumer = Collections.synchronizedMap(new HashMap(13));
    
    public JmsTransport() {
    }
    
    public JmsTransport(Map aJmsConfigData) {
        this();
        setConfigData(aJmsConfigData);
    }
    
    public JmsTransport(JmsConfig aJmsConfig) {
        this();
        setJmsConfig(aJmsConfig);
    }
    
    synchronized public void setJmsConfig(JmsConfig aJmsConfig) {
        jmsConfig = aJmsConfig;
    }
    
    synchronized public JmsConfig getJmsConfig() {
        // With no configuration supplied, defaults are read from the properties resource loaded in
        // the static initialiser.
        if (jmsConfig == null) {
            jmsConfig = new JmsConfig();
            configReader.readInto(defaultConfigData, jmsConfig);
        }
        
        return jmsConfig;
    }
    
    /**
     * Returns the transport configuration data.  This is a copy of the client transport configuration data,
     * changes to the object returned by this method will not reflect in the transport's configuration
     * (use the corresponding setter method).
     *
     * @return Map the transport instance's configuration data
     */
    synchronized public Map getConfigData() {
        // Built fresh on each call, so edits to the returned map never reach this transport.
        Map aMap = new HashMap();
        configWriter.writeInto(aMap, getJmsConfig());
        
        return aMap;
    }
    
    /**
     * Sets the transport configuration data.
     *
     * @param Map aJmsConfigData the new transport configuration data
     */
    public void setConfigData(Map aJmsConfigData) {
        jmsConfig = new JmsConfig();
        configReader.readInto(aJmsConfigData, jmsConfig);
    }
    
    /**
     * Disposes of resources used in this transport instance
     */
    synchronized public void dispose() {
        if (jmsSessionPool != null) {
            // Consumers are returned to the pool before the pool releases its resources. Failures
            // are only logged, so one bad consumer does not stop the rest.
            synchronized (reservedSessionsWithConsumer) {
                for (Iterator i = reservedSessionsWithConsumer.values().iterator(); i.hasNext();) {
                    SessionWithConsumer _cs = (SessionWithConsumer)i.next();
                    try {
                        _cs.disposeConsumerAndReturnSession(jmsSessionPool, true);
                    } catch (Exception e) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("Error disposing of " + _cs, e);
                        }
                    }
                }
                reservedSessionsWithConsumer.clear();
            }
            jmsSessionPool.releaseResources();
        }
        // Cleared so that a later call lazily builds a new pool through getJmsSessionPool.
        jmsSessionPool = null;
    }
    
    protected void finalize() throws Throwable {
        try {
            // Disposal runs from the finalizer as well, so it must tolerate being called more than
            // once. The null pool check makes a second call a no-op.
            dispose();
        } finally {
            super.finalize();
        }
    }
    
    /**
     * Sends a message.  After the message is sent, this call returns immediately.
     *
     * @param CCMessage aCCMessage the message to be sent
     */
    public void send(Endpoint aTargetEndpoint, CCMessage aCCMessage) throws TransportException {
        final boolean _loggerIsDebugEnabled = logger.isDebugEnabled();
        
        JmsEndpoint _jmsTargetEndpoint = (JmsEndpoint)aTargetEndpoint;
        SessionWrapper _senderSessionWrapper = null;
        boolean _sendingSessionIsGood = false;
        JmsSessionPool _jmsSessionPool = getJmsSessionPool();
        
        try {
            Destination _dest = _jmsSessionPool.lookupDestination(_jmsTargetEndpoint);
            _senderSessionWrapper = _jmsSessionPool.reserveSession(_jmsTargetEndpoint.isTypeQueue());
            Message _jmsMsg = toJMSMessage(_senderSessionWrapper, _jmsTargetEndpoint, aCCMessage);
            CorrelationStrategy _strategy = CorrelationStrategy.getStrategy(_jmsMsg);
            _strategy.beforeSendRequest(_jmsMsg);
            
            JmsEndpoint _jmsCallbackEndpoint = getJmsConfig().getConsumerConfig().getJmsEndpoint();
            logger.debug("send - jmsCallbackEndpoint is " + _jmsCallbackEndpoint.toString());
            // When the configured consumer endpoint is temporary, no JMSReplyTo is
            // set on a one-way send.
            if (!_jmsCallbackEndpoint.isTemp()) {
                Destination _callbackDest = _jmsSessionPool.lookupDestination(_jmsCallbackEndpoint);
                if(_loggerIsDebugEnabled) {
                    logger.debug("send - setting JMSReplyTo as " + _callbackDest.toString());
                }
                _jmsMsg.setJMSReplyTo(_callbackDest);
            }
            
            _senderSessionWrapper.sendTo(_jmsMsg, _dest);
            _sendingSessionIsGood = true;
            if (logger.isDebugEnabled()) {
                logger.debug("sent message " + _jmsMsg.getJMSMessageID());
            }
        } catch (JMSException e) {
            // Prefers the provider's linked exception as the cause, since it usually carries the
            // underlying error.
            Exception cause = (e.getLinkedException() == null) ? e : e.getLinkedException();
            throw new TransportException(resources.msg("jmstransport.error.system.send1way.with_code",
            aTargetEndpoint, e.getErrorCode()), cause);
        } catch (NamingException e) {
            throw new TransportException(resources.msg("jmstransport.error.system.send1way", aTargetEndpoint), e);
        } catch (IOException e) {
            // An IOException does not mark the session as failed, so it is returned to the pool
            // for reuse.
            _sendingSessionIsGood = true;
            throw new TransportException(resources.msg("jmstransport.error.io.send1way", aTargetEndpoint), e);
        } finally {
            // Runs on every path. The session is flagged bad only when a JMSException or
            // NamingException left the flag false.
            _jmsSessionPool.returnSession(_jmsTargetEndpoint.isTypeQueue(), _senderSessionWrapper, _sendingSessionIsGood);
        }
        
    }
    
    /**
     * Sends a message and waits to receive a response message.  This call blocks.
     *
     * @return CCMessage the reponse message from the remote endpoint
     * @throws TransportException if a time-out occurs
     */
    public CCMessage sendAndReceive(Endpoint aTargetEndpoint, CCMessage aCCMessage) throws TransportException {
        final boolean _loggerIsDebugEnabled = logger.isDebugEnabled();
        
        JmsEndpoint _jmsTargetEndpoint = (JmsEndpoint)aTargetEndpoint;
        SessionWrapper _senderSessionWrapper = null;
        boolean _sendingSessionIsGood = false;
        SessionWithConsumer _cs = null;
        JmsSessionPool _jmsSessionPool = getJmsSessionPool();
        
        try {
            FutureCCMessage _futureCCMessage = null;
            String _corrId = null;
            Destination _dest = _jmsSessionPool.lookupDestination(_jmsTargetEndpoint);
            _senderSessionWrapper = _jmsSessionPool.reserveSession(_jmsTargetEndpoint.isTypeQueue());
            Message _jmsMsg = toJMSMessage(_senderSessionWrapper, _jmsTargetEndpoint, aCCMessage);
            CorrelationStrategy _strategy = CorrelationStrategy.getStrategy(_jmsMsg);
            if(_loggerIsDebugEnabled) {
                logger.debug("sendAndReceive - CorrelationStrategy is " + _strategy);
            }
            _strategy.beforeSendRequest(_jmsMsg);
            
            JmsEndpoint _replyEndpoint = getReplyEndpoint(_jmsTargetEndpoint);
            if(_loggerIsDebugEnabled) {
                logger.debug("sendAndReceive - replyEndpoint is" + _replyEndpoint);
            }
            // One consumer per reply endpoint is created on first use and then shared by all later
            // calls, and replies are routed to callers only by correlation ID. The map is also
            // used by registerCallback, keyed by endpoint.
            synchronized (reservedSessionsWithConsumer) {
                _cs = (SessionWithConsumer)reservedSessionsWithConsumer.get(_replyEndpoint);
                if (_cs == null) {
                    _cs = createListener(_replyEndpoint, new ReplyListener());
                    reservedSessionsWithConsumer.put(_replyEndpoint, _cs);
                    if(_loggerIsDebugEnabled) {
                        logger.debug("sendAndReceive - created new " + _cs);
                    }
                } else {
                    if(_loggerIsDebugEnabled) {
                        logger.debug("sendAndReceive - using cached " + _cs);
                    }
                }
            }
            
            if(_loggerIsDebugEnabled) {
                logger.debug("sendAndReceive - setting JMSReplyTo as " + _cs.getListenedDestination().toString());
            }
            _jmsMsg.setJMSReplyTo(_cs.getListenedDestination());
            // The future remembers the request so the response can be built from it in
            // toCCMessage.
            _futureCCMessage = new FutureCCMessage(aCCMessage, getJmsConfig().getConsumerConfig().getReceiveTimeoutMillis());
            // The same lock is held in ReplyListener while removing the future, so a reply that
            // arrives right after sendTo waits until the future has been stored under its
            // correlation ID and cannot be missed.
            synchronized (futureMap) {
                _senderSessionWrapper.sendTo(_jmsMsg, _dest);
                // The expected correlation ID is read only after sending, because the provider
                // assigns values such as JMSMessageID during send.
                _corrId = _strategy.getExpectedCorrelationID(_jmsMsg);
                if(_loggerIsDebugEnabled) {
                    logger.debug("sendAndReceive - expected CorrId=" + _corrId);
                }
                futureMap.put(_corrId, _futureCCMessage);
            }
            if (_loggerIsDebugEnabled) {
                logger.debug("sendAndReceive - sent message ID=" + _jmsMsg.getJMSMessageID()
                +" ,corrID=" + _jmsMsg.getJMSCorrelationID());
            }
            // The sending session is marked good before blocking, so it is returned to the pool as
            // healthy even if the wait for the reply then throws.
            _sendingSessionIsGood = true;
            // Blocks for up to the consumer's receive timeout until ReplyListener sets the
            // response.
            try {
                CCMessage _response = _futureCCMessage.getMessage();
                if (_response == null) {
                    // No reply within the receive timeout: reported through the IOException catch.
                    throw new TransportException(resources.msg("jmstransport.error.no_reply", aTargetEndpoint));
                }
                return _response;
            } finally {
                futureMap.remove(_corrId);
            }
        } catch (JMSException e) {
            // A JMS failure disposes the shared reply consumer and drops it from the cache, so the
            // next call builds a fresh one.
            if (_cs != null) {
                // the consumer is cached under the reply endpoint, not the target endpoint
                reservedSessionsWithConsumer.remove(getReplyEndpoint(_jmsTargetEndpoint));
                _cs.disposeConsumerAndReturnSession(_jmsSessionPool, false);
            }
            Exception cause = (e.getLinkedException() == null) ? e : e.getLinkedException();
            throw new TransportException(resources.msg("jmstransport.error.system.send.with_code",
            aTargetEndpoint, e.getErrorCode()), cause);
        } catch (NamingException e) {
            if (_cs != null) {
                reservedSessionsWithConsumer.remove(getReplyEndpoint(_jmsTargetEndpoint));
                _cs.disposeConsumerAndReturnSession(_jmsSessionPool, false);
            }
            throw new TransportException(resources.msg("jmstransport.error.system.send", aTargetEndpoint), e);
        } catch (IOException e) {
            // An IOException does not mark the session as failed, so it goes back to the pool for
            // reuse. The cached reply consumer is also kept.
            _sendingSessionIsGood = true;
            throw new TransportException(resources.msg("jmstransport.error.io.send", aTargetEndpoint), e);
        } finally {
            _jmsSessionPool.returnSession(_jmsTargetEndpoint.isTypeQueue(), _senderSessionWrapper, _sendingSessionIsGood);
        }
        
    }
    
    /**
     * Registers a callback for asynchronous messages or unregisters a callback.
     * Whenever an asynchronous message arrives at this endpoint, the callback method on NotificationCallback
     * will be called.
     *
     * If aNotificationCallback is null, the callback will be unregistered instead.
     *
     * @param aEndpoint the Endpoint to register for asynchronous messages
     * @param aNotificationCallback the object to call whenever an asynchronous message is received
     */
    public void registerCallback(Endpoint aEndpoint, NotificationCallback aNotificationCallback) throws TransportException {
        JmsEndpoint _jmsEndpoint = (JmsEndpoint)aEndpoint;
        // A null callback unregisters. Its consumer is removed and its session is returned as
        // good, and an unknown endpoint is a no-op.
        if (aNotificationCallback == null) {
            JmsSessionPool _jmsSessionPool = getJmsSessionPool();
            synchronized (reservedSessionsWithConsumer) {
                Object _existingConsumerWithSession = reservedSessionsWithConsumer.remove(_jmsEndpoint);
                if (_existingConsumerWithSession != null) {
                    SessionWithConsumer _oldMc = (SessionWithConsumer)_existingConsumerWithSession;
                    _oldMc.disposeConsumerAndReturnSession(_jmsSessionPool, true);
                }
            }
        } else {
            MessageListener _messageListener = new NotificationListener(_jmsEndpoint, aNotificationCallback);
            synchronized (reservedSessionsWithConsumer) {
                SessionWithConsumer _cs = (SessionWithConsumer)reservedSessionsWithConsumer.get(_jmsEndpoint);
                if (_cs == null) {
                    _cs = createListener(_jmsEndpoint, _messageListener);
                    reservedSessionsWithConsumer.put(_jmsEndpoint, _cs);
                    if (logger.isDebugEnabled()) {
                        logger.debug("registerCallback - created new " + _cs);
                    }
                } else {
                    //reuse the currently open Session on this Endpoint
                    try {
                        // Replaces the listener on the existing consumer instead of opening a
                        // second consumer on the same endpoint.
                        _cs.getMessageConsumer().setMessageListener(_messageListener);
                    } catch (JMSException aJMSException) {
                        // After a failed replacement the cached consumer is dropped, so the next
                        // registration creates a new one.
                        reservedSessionsWithConsumer.remove(_jmsEndpoint);
                        _cs.disposeConsumerAndReturnSession(getJmsSessionPool(), false);
                        throw new TransportException(resources.msg("jmstransport.error.replace.callback", aJMSException.getMessage()), aJMSException);
                    }
                    if (logger.isDebugEnabled()) {
                        logger.debug("registerCallback - using cached " + _cs);
                    }
                }
            }
        }
    }
    
    /**
     * create an asynch listener on the given jms endpoint and register a message listener on it.
     * Messages are received by passing a message listener to a session
     */
    protected SessionWithConsumer createListener(JmsEndpoint aJmsEndpoint, MessageListener aMessageListener) throws TransportException {
        JmsSessionPool _jmsSessionPool = getJmsSessionPool();
        SessionWrapper _sessionWrapper = null;
        SessionWithConsumer _result = null;
        
        try {
            _sessionWrapper = _jmsSessionPool.reserveSession(aJmsEndpoint.isTypeQueue());
            Destination _dest = endpoint2Destination(aJmsEndpoint, _sessionWrapper, _jmsSessionPool);
            _result = new SessionWithConsumer(_sessionWrapper, _dest);
            // use the MessageListener of the MessageConsumer to receive all messages
            _result.getMessageConsumer().setMessageListener(aMessageListener);
            return _result;
        } catch (JMSException aJMSException) {
            // When the consumer wrapper was built, disposing it also returns the session.
            // Otherwise the bare session is returned, flagged bad.
            if (_result != null) {
                _result.disposeConsumerAndReturnSession(_jmsSessionPool, false);
            } else {
                _jmsSessionPool.returnSession(aJmsEndpoint.isTypeQueue(), _sessionWrapper, false);
            }
            throw new TransportException(resources.msg("jmstransport.error.create.callback", aJMSException.getMessage()), aJMSException);
        } catch (NamingException aNamingException) {
            if (_result != null) {
                _result.disposeConsumerAndReturnSession(_jmsSessionPool, false);
            } else {
                _jmsSessionPool.returnSession(aJmsEndpoint.isTypeQueue(), _sessionWrapper, false);
            }
            throw new TransportException(resources.msg("jmstransport.error.create.callback", aNamingException.getMessage()), aNamingException);
        }
    }
    
    /**
     * Converts a CCMessage to a JMS Message.  CCMessage is SOAP-based, JMS Message is
     * the native JMS format associated with JMS destinations.
     *
     * @param CCMessage aCCMessage the CCMessage to be converted
     * @return Message the conversion results
     */
    protected Message toJMSMessage(SessionWrapper aSessionWrapper, JmsEndpoint aJmsEndPoint, CCMessage aCCMessage) throws JMSException, NamingException, IOException {
        TextMessage _result = aSessionWrapper.getSession().createTextMessage();
        _result.setText(aCCMessage.getRootPartText());
        
        JmsUtil.setAppName(aCCMessage.getAppName(), _result, getJmsConfig());
        
        // Set the JMSXUserID property, if a principal exists
        Principal _principal = aCCMessage.getCallContext().getCallerPrincipal();

        if (_principal != null) {
            // JMSXUserID is set only when the call context has a caller principal.
            _result.setStringProperty("JMSXUserID", _principal.getName());
        }
        
        // Set the Headers
        JmsCCMessageHeaders.toJms(aCCMessage.getHeaders(), _result);
        
        // Set Custom Properties
        Properties _props = getJmsConfig().getProducerConfig().getCustomMessageProperties();
        // Custom properties are applied last, so one with the same name as a property set above
        // overwrites it. Keys and values must be Strings.
        if (_props != null) {
            for (Iterator i = _props.entrySet().iterator(); i.hasNext();) {
                Map.Entry _me = (Map.Entry)i.next();
                _result.setStringProperty((String)_me.getKey(), (String)_me.getValue());
            }
        }
        
        return _result;
    }
    
    /**
     * return the providers destination for the given endpoint
     */
    private Destination endpoint2Destination(JmsEndpoint aReplyEndpoint, SessionWrapper aSessionWrapper, JmsSessionPool aJmsSessionProvider) throws JMSException, NamingException {
        // The session was reserved with the same queue/topic type as the endpoint, which the casts
        // to QueueSession and TopicSession depend on.
        if (JmsEndpoint.TEMP_QUEUE.equals(aReplyEndpoint)) {
            return ((QueueSession)aSessionWrapper.getSession()).createTemporaryQueue();
        } else if (JmsEndpoint.TEMP_TOPIC.equals(aReplyEndpoint)) {
            return ((TopicSession)aSessionWrapper.getSession()).createTemporaryTopic();
        } else {
            return aJmsSessionProvider.lookupDestination(aReplyEndpoint);
        }
    }
    
    private JmsEndpoint getReplyEndpoint(JmsEndpoint aTargetEndpoint) {
        JmsEndpoint _configuredConsumerEndpoint = getJmsConfig().getConsumerConfig().getJmsEndpoint();
        
        // A temporary consumer endpoint is resolved to match the target's type. For example, a
        // topic target gives TEMP_TOPIC, so the reply is consumed from a temporary topic.
        if (_configuredConsumerEndpoint.isTemp()) {
            return aTargetEndpoint.isTypeQueue() ? JmsEndpoint.TEMP_QUEUE : JmsEndpoint.TEMP_TOPIC;
        } else {
            return _configuredConsumerEndpoint;
        }
    }
    
    /**
     * Converts a JMS Message to a CCMessage.  CCMessage is SOAP-based, JMS Message is
     * the native JMS format associated with JMS destinations.
     *
     * @param CCMessage the request message
     * @param Message the JMS response message
     * @return CCMessage the response CCMessage
     */
    protected CCMessage toCCMessage(CCMessage reqCCMessage, Message aJmsMessage) throws JMSException {
        CCMessage _result = CCMessageFactory.getInstance().createResponseMessage(reqCCMessage);
        
        /* only clients sending to a temporary queue will have a callContext that
         * was set on the original sent call.
         * Asynch clients using a permanent endpoint had a context set
         * from the JMS_APPNAME added to the CCMessage
         */
        if (reqCCMessage == null) {
            _result.setAppName(JmsUtil.getAppName(aJmsMessage, getJmsConfig()));
        }
        
        // Message ID header
        _result.setMessageID(aJmsMessage.getJMSMessageID());
        
        // Set the Headers
        _result.setHeaders(new JmsCCMessageHeaders(aJmsMessage));
        
        // Set message data
        _result.setRootPartText(((TextMessage)aJmsMessage).getText());

        return _result;
    }
    
    /**
     * Lazily created and initialised from the current configuration. Configuration set later does
     * not affect an existing pool until dispose.
     */
    private synchronized JmsSessionPool getJmsSessionPool() {
        if (jmsSessionPool == null) {
            jmsSessionPool = new JmsSessionPool(getJmsConfig());
            jmsSessionPool.init();
        }
        
        return jmsSessionPool;
    }
    
    private boolean isClientAck() {
        return (Session.CLIENT_ACKNOWLEDGE == getJmsConfig().getConsumerConfig().getAcknowledgementMode());
    }
    
    static {
        try {
            // A missing resource leaves the defaults empty. Load errors are logged, not thrown, so
            // the class still loads.
            InputStream _is = JmsTransport.class.getResourceAsStream("JmsTransport.properties");
            if (_is != null) {
                try {
                    Properties _props = new Properties();
                    _props.load(_is);
                    defaultConfigData = _props;
                } finally {
                    _is.close();
                }
            }
        } catch (Exception e) {
            logger.error(resources.msg("jmstransport.error.init.default",e.getMessage()), e);
        }
    }
    
    private class ReplyListener implements MessageListener {
        public void onMessage(Message aJmsMessage) {
            try {
                FutureCCMessage _future = null;
                if (logger.isDebugEnabled()) {
                    logger.debug("ReplyListener received:" + aJmsMessage);
                }
                if (messageLogger.isDebugEnabled()) {
                    messageLogger.debug("ReplyListener received message : " + JmsUtil.debug(aJmsMessage));
                }
                
                // Redelivered messages are only logged and are still processed in full.
                if (aJmsMessage.getJMSRedelivered()) {
                    logger.warning(resources.msg("jmstransport.warn.redelivered",aJmsMessage));
                }
                
                String _corrId = aJmsMessage.getJMSCorrelationID();
                //remove the expected future ready to be notified
                synchronized (futureMap) {
                    // Removing, rather than reading, makes each future complete at most once. A
                    // reply with no stored future, such as an unknown correlation ID, is dropped
                    // and, under client acknowledgement, never acknowledged.
                    _future = (FutureCCMessage)futureMap.remove(_corrId);
                }
                
                if (_future != null) {
                    CCMessage _ccMsg = toCCMessage(_future.getRequest(), aJmsMessage);
                    
                    // Acknowledged before the waiting caller is released, and only after the
                    // conversion succeeds.
                    if(isClientAck()) {
                        aJmsMessage.acknowledge();
                    }
                    
                    // Sets the response -- this call will notify the blocked sendAndReceive call.
                    _future.setResponse(_ccMsg);
                }
            } catch (Exception anException) {
                logger.error(resources.msg("jmstransport.error.asynch.rcv",anException.getMessage()), anException);
            }
        }
    }
    
    private class NotificationListener implements MessageListener {
        JmsEndpoint aEndpoint;
        NotificationCallback notificationCallback;
        
        public NotificationListener(JmsEndpoint aJmsEndpoint, NotificationCallback aNotificationCallback) {
            aEndpoint = aJmsEndpoint;
            notificationCallback = aNotificationCallback;
        }
        
        public void onMessage(Message aJmsMessage) {
            if (logger.isDebugEnabled()) {
                logger.debug("NotificationListener on " + aEndpoint + " received:" + aJmsMessage);
            }
            if (messageLogger.isDebugEnabled()) {
                messageLogger.debug("NotificationListener on " + aEndpoint + " received message : " + JmsUtil.debug(aJmsMessage));
            }
            
            try {
                if (aJmsMessage.getJMSRedelivered()) {
                    logger.warning(resources.msg("jmstransport.warn.redelivered",aJmsMessage));
                }

                CCMessage _ccMsg = toCCMessage(null, aJmsMessage);
                if (logger.isDebugEnabled()) {
                    logger.debug("notification callback on " + aEndpoint + "\nconverted:" + _ccMsg);
                }
                notificationCallback.messageAvailable(_ccMsg);
                
                // Acknowledged only after the callback returns normally. If conversion or the
                // callback fails, the message stays unacknowledged under client acknowledgement.
                if(isClientAck()) {
                    aJmsMessage.acknowledge();
                }
            } catch (JMSException aJMSException) {
                //log exception, can't throw it anywhere anyhow
                logger.error(resources.msg("jmstransport.error.coverting.fromjms", aJMSException.getMessage()),aJMSException);
            }
            
        }
    }
}
