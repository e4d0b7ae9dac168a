package com.jalmedex.capeconnect.transport.jms.server;

import com.jalmedex.capeconnect.application.CallContext;
import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.security.principal.CallerIdentity;
import com.jalmedex.capeconnect.transport.BadRequestException;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.TransportReaderWriter;
import com.jalmedex.capeconnect.transport.io.MessageContentReader;
import com.jalmedex.capeconnect.transport.io.MessageWriter;
import com.jalmedex.capeconnect.transport.jms.JmsCCMessageHeaders;
import com.jalmedex.capeconnect.transport.jms.common.CorrelationStrategy;
import com.jalmedex.capeconnect.transport.jms.common.JmsSessionPool;
import com.jalmedex.capeconnect.transport.jms.common.JmsUtil;
import com.jalmedex.capeconnect.transport.jms.common.SessionWrapper;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.exception.ExceptionUtils;

import java.io.IOException;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.NamingException;

/**
 * Handles one JMS request: reads it into a CCMessage, then sends the reply and, in
 * client-acknowledge mode, acknowledges the request. The request message is fixed at construction
 * and per-request state lives in fields, so an instance serves a single request.
 */
class JmsReaderWriter implements TransportReaderWriter {

    private static final Logger logger = LogControl.getLogger(JmsReaderWriter.class);
    private static final I18NHelper resources = I18NHelper.getInstance(JmsReaderWriter.class);

    /**
     * The request JMS message object.
     */
    protected final Message jmsRequestMessage;

    /**
     * The JMS management delegate.
     */
    protected final JmsSessionPool jmsSessionProvider;

    /**
     * The JMS server configuration.
     */
    protected final JmsServerConfig jmsServerConfig;

    /**
     * The JMS ID of the request.
     */
    protected String requestJMSId;

    /**
     * The application whose URL is requested.
     */
    protected String lazyAppName;

    /**
     * If this flag is set we assume that the request message contains
     * its content in an attachment, otherwise we assume it contains
     * it in the JMS message body.
     */
    private boolean contentIsAttachment;

    /**
     * Property name holding the appname to send a
     * response to when it should go to a different target than
     * the one connected to the request message.
     */
    private static final String CALLBACK_PROP = "asynchronous.callback.appname";

    /**
     * The name of the property to use for success indicator if configuration
     * calls for one. If this field is null, it means that no configuration
     * was present and no such indicator should be written.
     */
    private String successPropertyName;

    /**
     * If configuration property is set requesting the setting of a
     * property with extra path info, this field holds the name of the
     * property. Otherwise it is null.
     */
    private String extraPathInfoPropertyName;


    /**
     * Constructs a deserializer/serializer that can read Capeconnect messages
     * from requests and write replies and acknowledgements to JMS.
     * @param aJmsRequestMessage the request message.
     * @param aJmsSessionProvider the session provider used to get JMS session
     *   for writing replies.
     * @param aJmsServerConfig the server configuration.
     */
    public JmsReaderWriter(
        Message aJmsRequestMessage,
        JmsSessionPool aJmsSessionProvider,
        JmsServerConfig aJmsServerConfig
        ) {
        this.jmsRequestMessage = aJmsRequestMessage;
        this.jmsSessionProvider = aJmsSessionProvider;
        this.jmsServerConfig    = aJmsServerConfig;
        // These three settings are copied once here, so later config changes do not reach this
        // instance; other settings are read from jmsServerConfig when used.
        this.contentIsAttachment =
            jmsServerConfig.getConsumerConfig().isContentIsAttachment();

        this.successPropertyName = jmsServerConfig.getSuccessIndicatorProperty();
        this.extraPathInfoPropertyName = jmsServerConfig.getExtraPathInfoProperty();
    }

    /**
     * Read the incoming request message.
     * @param aCCMessage read the request message
     *   into to this CCMessage
     * @throws com.jalmedex.capeconnect.transport.TransportException any problem reading the request
     */
    public void requestToMessage(CCMessage aCCMessage)
        throws TransportException {

        // Set the message ID, headers and the application name. The CCMessage
        // uses its own headers internally so if we set JMS headers as is, the
        // underlying javax.jms.Message headers will not reflect any changes
        // we make.
        try {
            // Stored first so that every later log and error message can name the request,
            // including those raised while sending the reply.
            this.requestJMSId = this.jmsRequestMessage.getJMSMessageID();

            aCCMessage.setMessageID(this.jmsRequestMessage.getJMSMessageID());
            aCCMessage.setHeaders(
                new JmsCCMessageHeaders(this.jmsRequestMessage));

            // The appname should be taken from the header or header property
            // in a JMS message.
            String _appName = getAppName();
            aCCMessage.setAppName(_appName);

            CallContext callContext = aCCMessage.getCallContext();

            // JMSXUserID is the JMS-defined sender identity property; a missing or empty value
            // leaves the caller principal unset.
            String _userName = jmsRequestMessage.getStringProperty("JMSXUserID");
            if (_userName != null && _userName.length() > 0) {
                callContext.setCallerPrincipal(new CallerIdentity(_userName));
            }

            // set extra path info if configuration mandates it
            if (this.extraPathInfoPropertyName != null) {
                String extraPathInfo =
                    this.jmsRequestMessage.getStringProperty(this.extraPathInfoPropertyName);
                if (logger.isDebugEnabled()) {
                    logger.debug("Extra path info = " + extraPathInfo);
                }
                // Null or empty values add nothing; otherwise a slash is prepended, e.g. a
                // property value "orders/42" becomes "/orders/42".
                if (!StringUtils.isNullOrEmpty(extraPathInfo, false)) {
                    callContext.setProperty("_p_i_", "/" + extraPathInfo);
                }
            }

            // set property "jms response destination name"
            callContext.setProperty("_r_e",
                                    this.jmsServerConfig.getConsumerConfig().getJmsEndpoint());

            // Runs after the ID, headers, app name and call-context properties are set and before
            // the content is read, so an override sees those but not the body.
            processJmsRequestApplicationProperties(jmsRequestMessage, aCCMessage);

            // construct a reader
            MessageContentReader contentReader = getMessageContentReader(jmsRequestMessage);

            // tell it to pump the content into the CCMessage
            contentReader.readContentTo(aCCMessage);
        }
        catch (JMSException aJMSException) {
            // Only JMSException is wrapped here; a TransportException from the hook or the content
            // reader propagates as thrown.
            throw new TransportException(
                resources.msg(
                    "jmsreaderwriter.error.read",
                    aJMSException.getMessage()),
                aJMSException);
        }
    }

    /**
     * Write the response to the request you just read from the
     * CCMessage you are given.
     * @param aResponseCCMessage the response message
     * @throws com.jalmedex.capeconnect.transport.TransportException if any IO problem occurs
     */
    public void messageToResponse(CCMessage aResponseCCMessage)
        throws TransportException {
        // Retry up to the configured number of times
        messageToResponseImpl(
            aResponseCCMessage,
            this.jmsServerConfig.getMaxSendRetries());
    }

    /**
     * Standard method to write an exception as a JMS response.
     * Subclasses can override this to do something else.
     * With the default implementation an exception is not sent as a reply.
     * @param aTransportException the exception to write out
     * @param aResponse response message generated from the exception
     * @param aRequest the request
     */
    public void errorToResponse(TransportException aTransportException, CCMessage aResponse,
        CCMessage aRequest) {
        // Only logs: no reply is sent, and this method does not acknowledge the request, even in
        // client-acknowledge mode.
        logger.error(resources.msg("jmsreaderwriter.error.cantsend", getTextAtAnyCost(aResponse),
            getTextAtAnyCost(aRequest), aTransportException.getMessage()), aTransportException);
        // Note we don't try to return an exception as a response... If actually thought about it, this could be
        // a futile effort if there is something awry transport-wise.
    }

    /**
     * Write the response to the request you just read from the CCMessage you are given, allow retries on
     * failures to send response.  The logging in this method depends on the number of retries and on
     * whether debug is enabled.  The current policy is to log the error on first failure (logger.error) and
     * to log success of failed updates (logger.info), subsequent errors are only logged with debug enabled.
     * @param aResponseCCMessage the response message, can be null e.g. oneway msgs
     * @param aMaxRetriesOnError if greater than 0, retry sending the response that many times, prior to
     *                           warning that the message cannot be got back to the client.
     * @throws com.jalmedex.capeconnect.transport.TransportException if any IO problem occurs
     */
    protected void messageToResponseImpl(CCMessage aResponseCCMessage, int aMaxRetriesOnError)
        throws TransportException {
        // Makes one attempt plus up to aMaxRetriesOnError retries: with the default of 10 that is
        // up to 11 attempts, with 0 exactly one. Each retry repeats the whole send and
        // acknowledge.
        boolean _jmsSuccess    = false;
        // The first failure is always logged at error level; later failures are logged only when
        // debug logging is on.
        boolean _logInLoop     = true;
        int     _retryCount    = 0;
        do {
            try {
                // aResponseCCMessage may be null, e.g. for oneway messages, so check for this.
                if (aResponseCCMessage != null) {
                    // A TransportException from here is not caught by this loop, so it ends the
                    // method at once without a retry.
                    sendJmsResponse(aResponseCCMessage);
                }

                // Do not forget to acknowledge the request manually in case it was set that way.
                if (this.jmsServerConfig.getConsumerConfig().getAcknowledgementMode()==Session.CLIENT_ACKNOWLEDGE) {
                    // The request is acknowledged only after the reply, if any, has been sent, so
                    // a failed send leaves it unacknowledged for that attempt.
                    this.jmsRequestMessage.acknowledge();
                }

                if (_retryCount>0) {
                    logger.info(
                            resources.msg(
                                "jmsreaderwriter.info.attempts.success",
                                requestJMSId, _retryCount+""));
                }

                _jmsSuccess = true;
            }
            catch (JMSException e) {
                //May have exhausted JMS providers specific reconnects, so try again.
                //Log condensed messages on subsequent writes
                int _moreRetries = aMaxRetriesOnError-_retryCount;
                if (_logInLoop) {
                    //This could log intermittent provider errors or network issues
                    logger.error(
                            resources.msg(
                                "jmsreaderwriter.error.send.willretry",
                                requestJMSId, e.getMessage(), _moreRetries+""), e);
                    _logInLoop = logger.isDebugEnabled();
                }
                // Waits the configured reconnection polling interval before the next attempt,
                // giving the provider time to recover.
                if (_moreRetries>0) {
                    try {
                        Thread.sleep(this.jmsServerConfig.getConnectionConfig().getReconnectionPollingMillis());
                    } catch (InterruptedException e1) {
                        // An interrupt ends retrying; _jmsSuccess stays false, so the method then
                        // throws TransportException.
                        Thread.currentThread().interrupt();
                        break; //bail out in case someone is trying to shutdown
                    }
                }
            }
            catch (NamingException e) {
                //May be destination related, so try again after a configured wait period
                //Log condensed messages on subsequent writes
                int _moreRetries = aMaxRetriesOnError-_retryCount;
                if (_logInLoop) {
                    //This could log intermittent provider errors or network issues
                    logger.error(
                        resources.msg(
                            "jmsreaderwriter.error.send.willretry",
                            requestJMSId, e.getMessage(), _moreRetries+""), e);
                    _logInLoop = logger.isDebugEnabled();
                }
                if (_moreRetries>0) {
                    try {
                        Thread.sleep(this.jmsServerConfig.getConnectionConfig().getReconnectionPollingMillis());
                    } catch (InterruptedException e1) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
        } while (_retryCount++<aMaxRetriesOnError && !_jmsSuccess);

        // Reached when the last allowed attempt fails or after an interrupt; the cause appears
        // only in the earlier log entries and is not chained to this exception.
        if (!_jmsSuccess) {
            throw new TransportException(
                resources.msg("jmsreaderwriter.error.send.failed", requestJMSId));
        }
    }

    /**
     * Send a valid JMS response to the target destination.
     * @param aResponseCCMessage the response message
     * @throws TransportException problem with the response message
     * @throws JMSException problem with the JMS provider
     * @throws NamingException Unable to get replyTo destination from request, and/or cannot create
     *                         a JMS Session with this destination.
     */
    protected void sendJmsResponse(CCMessage aResponseCCMessage)
        throws TransportException, JMSException, NamingException {
        SessionWrapper    _sessionWrapper = null;
        Destination       _dest = null;

        // Tells the pool whether the session can be reused; it stays false on any JMSException,
        // NamingException or TransportException raised before the send completes, so the session
        // goes back as unusable.
        boolean _sessionIsGood = false;
        
        try {
            // send reply to: who the request came from or the one specified by override
            _dest = getReplyDestination(this.jmsRequestMessage, this.jmsSessionProvider);
            // The same Queue test is used when the session is returned, so it goes back to the
            // side of the pool it came from.
            _sessionWrapper = this.jmsSessionProvider.reserveSession(_dest instanceof Queue);

            //Create an empty JMS Message for the response
            Message _jmsReplyMessage = createReplyMessage(this.jmsRequestMessage, _sessionWrapper);

            // The correlation strategy prepares the reply from the request
            CorrelationStrategy _corrStrat = CorrelationStrategy.getStrategy(_jmsReplyMessage);
            _corrStrat.beforeSendResponse(_jmsReplyMessage, this.jmsRequestMessage);

            // Asynchronous callback calls can pass in the target application in the property named in the
            // CALLBACK_PROP constant.  If set, we use this if it's not set, we use the connected application name.
            String _asynchCallbackAppname = aResponseCCMessage.getCallContext().getAppConfigProperty(CALLBACK_PROP);
            if (_asynchCallbackAppname==null) {
                // getAppName() may have already been called to get the connected app name, else calls it here.
                _asynchCallbackAppname=getAppName();
            }
            // Write the chosen appname into the reply message
            JmsUtil.setAppName(_asynchCallbackAppname, _jmsReplyMessage, this.jmsServerConfig);

            // Copy all remaining headers from aResponseCCMessage into the JMS reply message
            JmsCCMessageHeaders.toJms(aResponseCCMessage.getHeaders(), _jmsReplyMessage);

            // Runs after the headers are copied and before the body is written; the default
            // implementation sets the success indicator.
            processJmsResponseApplicationProperties(jmsRequestMessage, _jmsReplyMessage, aResponseCCMessage);

            // get MessageWriter
            MessageWriter contentWriter = getMessageContentWriter(_jmsReplyMessage);

            // get it to write the content out
            contentWriter.writeFrom(aResponseCCMessage);

            _sessionWrapper.sendTo(_jmsReplyMessage, _dest);

            _sessionIsGood = true;
            if (logger.isDebugEnabled()) {
                logger.debug("Sent response JMS message: " + JmsUtil.debug(_jmsReplyMessage));
            }
        }
        catch (IOException e) {
            // An IOException comes from reading the response CCMessage, not from JMS, so the
            // session is still returned as reusable.
            _sessionIsGood = true;
            // Wrapped as a TransportException, which the retry loop in messageToResponseImpl does
            // not catch, so it is not retried.
            throw new TransportException(
                resources.msg("jmsreaderwriter.error.reading.replyccmessage", requestJMSId),
                e);
        }
        finally {
            // no try catch, let the exception be thrown from sendTo()
            // return the session back to the pool according to its state
            this.jmsSessionProvider.returnSession(_dest instanceof Queue, _sessionWrapper, _sessionIsGood);
        }
    }

    /**
     * Process application properties in the JMS request message. Subclasses
     * can override this method to add a tranformation.
     *
     * @param jmsRequestMessage
     * @param ccMessage
     * @throws JMSException
     * @throws TransportException
     */
    protected void processJmsRequestApplicationProperties(Message jmsRequestMessage, CCMessage ccMessage)
        throws JMSException, TransportException {
        // no default transformations
    }

    /**
     * Process application properties in the JMS response message. In the
     * default implementation, a header or application property is set that
     * indicates success.
     *
     * @param jmsRequestMessage jms request
     * @param jmsResponseMessage jms response
     * @param ccMessage Capeconnect message to be converted into JMS message
     * @throws JMSException
     * @throws TransportException
     */
    protected void processJmsResponseApplicationProperties(
            Message jmsRequestMessage, Message jmsResponseMessage, CCMessage ccMessage)
        throws JMSException, TransportException {
        // A null name means no indicator was configured; JmsServerConfig turns a null or empty
        // name into null.
        if(this.successPropertyName != null) {
            // Fault responses get the failure value ("no" by default), all others the success
            // value ("yes" by default).
            JmsUtil.setAsHeaderOrProperty(this.successPropertyName,
                    (ccMessage.isFault() ?
                        this.jmsServerConfig.getFailureValue() :
                        this.jmsServerConfig.getSuccessValue()),
                    jmsResponseMessage);
        }
    }

    /**
     * Get the destination to send reply at.
     * @param aJmsRequestMessage the request to take JMSReplyTo from
     * @throws TransportException unable to get a destination from the request
     * @throws JMSException unable to get a destination from the request
     * @throws NamingException unable to lookup the destination
     */
    protected Destination getReplyDestination(Message aJmsRequestMessage, JmsSessionPool jmsSessionPool)
        throws TransportException, JMSException, NamingException {
        Destination _replyToDestination = aJmsRequestMessage.getJMSReplyTo();
        if (logger.isDebugEnabled()) {
            logger.debug("response destination is " +  _replyToDestination);
        }
        // A request without JMSReplyTo cannot be answered, so it is rejected as a bad request.
        if (_replyToDestination == null) {
            throw new BadRequestException(
                resources.msg("jmsreaderwriter.error.noreplyto", requestJMSId));
        }
        return _replyToDestination;
    }

    /**
     * Get the payload of the message as a string.
     *
     * This method tries, so hard not to error that it may not be grammatically correct XML.
     * @param aMessage the Capeconnect message
     * @return the payload of the message as a string, or a stack trace
     */
    protected String getTextAtAnyCost(CCMessage aMessage) {
        // Never throws: null gives the quoted text 'null', and a read failure gives the stack
        // trace in place of the payload, so error logging cannot fail here.
        if (aMessage==null) {
            return "'null'";
        }
        try {
            return aMessage.getRootPartText();
        }
        catch (IOException e) {
            return ExceptionUtils.stackTraceToString(e);
        }
    }


    /**
     * Return the name of the application, defaults to the
     * source of the input message.
     * @return the application name as appropriate for this transport.
     * @throws JMSException if thrown when trying to read property.
     */
    protected String getAppName() throws JMSException {
        // Looked up once and cached for both request reading and reply sending; a null result is
        // not cached, so the lookup repeats on the next call.
        if (this.lazyAppName==null) {
            this.lazyAppName = JmsUtil.getAppName(this.jmsRequestMessage, this.jmsServerConfig);

            if (logger.isDebugEnabled()) {
                logger.debug("appName=" + this.lazyAppName + " for " + jmsRequestMessage);
            }
        }
        return this.lazyAppName;
    }

    /**
     * Return an initialised IMessageReader approproate to the
     * given supplied JMS request message.
     * @param jmsRequestMessage the JMS request message.
     * @return the appropriate message reader.
     */
    private MessageContentReader getMessageContentReader(
        Message jmsRequestMessage) throws TransportException {

        MessageContentReader contentReader = null;

        // Only the attachment reader gets the configured SOAP envelope; the body reader does not
        // use it.
        if (this.contentIsAttachment) {
            contentReader = new JmsAttachmentContentReader(
                jmsRequestMessage, this.jmsServerConfig.getSoapEnvelope());
        }
        else {
            contentReader = new JmsContentReader(jmsRequestMessage);
        }

        return contentReader;
    }

    /**
     * Return an initialised IMessageWriter appropiate to the
     * given supplied JMS response message.
     * @param jmsMessage the JMS response message.
     * @return the appropriate message writer.
     */
    private MessageWriter getMessageContentWriter(Message jmsMessage) throws TransportException {

        MessageWriter contentWriter = null;

        if (this.contentIsAttachment) {
            contentWriter = new JmsAttachmentContentWriter(jmsMessage);
        }
        else {
            contentWriter = new JmsContentWriter(jmsMessage);
        }

        return contentWriter;
    }

    // Creates an empty reply message: a text message for a text request, otherwise a bytes message
    private Message createReplyMessage(Message requestMessage, SessionWrapper sessionWrapper) throws JMSException {
        // A text request gets a text reply; any other request type, such as a map or object
        // message, gets a bytes reply.
        if (requestMessage instanceof TextMessage) {
            return sessionWrapper.getSession().createTextMessage();
        }
        return sessionWrapper.getSession().createBytesMessage();
    }
}
