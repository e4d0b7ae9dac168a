package com.jalmedex.capeconnect.transport.jms.server;

import com.jalmedex.capeconnect.transport.jms.JmsConfig;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;

/**
 * Contains configuration information for JMS Server application.
 */
public class JmsServerConfig extends JmsConfig {

    /**
     * Localised messages.
     */
    private static final I18NHelper resources = I18NHelper.getInstance(JmsServerConfig.class);

    /**
     * Number of messages to hold waiting to be processed.
     */
    private int inboundCapacity = 1000;

    /**
     * Number of threads for processing requests.
     */
    private int processingThreadCount = 1;

    /**
     * Number of times to retry sending a response message to a caller.
     */
    private int maxSendRetries = 10;

    /**
     * Name under which to publish Jms App (optional).
     */
    private String singleTargetAppName = null;

    /**
     * String holding a complete SOAP envelope.
     * The value may be used when reading request messages
     * whose content is carried in an attachment rather than
     * in the JMS message body.
     */
    private String soapEnvelope;

    /**
     * Name of an application or header property to store indication of success.
     * If it is not set when the response is sent
     * then no indication of success is returned.
     */
    private String successIndicatorProperty;

    /**
     * This is written to successIndicatorProperty if processing was successful
     */
    private String successValue = "yes";

    /**
     * This is written to successIndicatorProperty if processing was not successful
     */
    private String failureValue = "no";

    /**
     * Sometimes JMS clients send extra path information in some property instead of
     * embedding it directly into the request message. If this attribute is set,
     * the server will look at the value stored in a property denoted by this
     * attribute, will prepend the "/" character to it and add it as
     * "extra path info" to the request.
     */
    private String extraPathInfoProperty;

    /**
     * Overrides the default JMS reader/writer implementation.
     */
    private String jmsReaderWriterClass;

    // PUBLIC METHODS

    /**
     * Get the value of inboundCapacity.
     * @return Returns the inboundCapacity.
     */
    public int getInboundCapacity() {
        return this.inboundCapacity;
    }

    /**
     * Set the value of inboundCapacity.
     * @param aInboundCapacity The inboundCapacity to set.
     */
    public void setInboundCapacity(int aInboundCapacity) {
        // Zero or negative capacity is rejected and the current value (1000 by default) is kept.
        if (aInboundCapacity <= 0) {
            throw new IllegalArgumentException(
                resources.msg(
                    "jmsservercfg.error.inbound.capacity",
                    aInboundCapacity + ""));
        }
        this.inboundCapacity = aInboundCapacity;
    }

    /**
     * Get the value of processingThreadsCount.
     * @return Returns the processingThreadsCount.
     */
    public int getProcessingThreadsCount() {
        return this.processingThreadCount;
    }

    /**
     * Set the value of processingThreadsCount.
     * @param aProcessingThreadCount The processingThreadsCount to set.
     */
    public void setProcessingThreadCount(int aProcessingThreadCount) {
        // At least one processing thread is required; zero or negative counts are rejected and the
        // current value (1 by default) is kept.
        if (aProcessingThreadCount <= 0) {
            throw new IllegalArgumentException(
                resources.msg(
                    "jmsservercfg.error.thread.count",
                    aProcessingThreadCount + ""));
        }
        this.processingThreadCount = aProcessingThreadCount;
    }

    /**
     * Get the value of maxRetries.
     * @return Returns the maxRetries.
     */
    public int getMaxSendRetries() {
        return this.maxSendRetries;
    }

    /**
     * Set the value of maxRetries.
     * @param aMaxSendRetries The maxRetries to set.
     */
    public void setMaxSendRetries(int aMaxSendRetries) {
        // Zero is allowed and means a single send attempt with no retries; only negatives are
        // rejected. With the default of 10, a reply gets up to 11 attempts.
        if (aMaxSendRetries < 0) {
            throw new IllegalArgumentException(
                resources.msg(
                    "jmsservercfg.error.max.send.retries",
                    aMaxSendRetries + ""));
        }
        this.maxSendRetries = aMaxSendRetries;
    }

    /**
     * Get the value of targetAppName.
     * @return Returns the targetAppName.
     */
    public String getTargetAppName() {
        return this.singleTargetAppName;
    }

    /**
     * Set the value of targetAppName.
     * @param aSingleTargetAppName The targetAppName to set.
     */
    public void setTargetAppName(String aSingleTargetAppName) {
        // Not validated: null or an empty string is stored as given.
        this.singleTargetAppName = aSingleTargetAppName;
    }

    public String getSoapEnvelope() {
        return soapEnvelope;
    }

    /**
     * Used only when request content is read from an attachment rather than the message body.
     */
    public void setSoapEnvelope(String soapEnvelope) {
        this.soapEnvelope = soapEnvelope;
    }

    /**
     * The name of an application or header property to set indication
     * of success.  If null, then no setting will occur.
     * @return the name of the success indicator property, or null if no config set.
     */
    public String getSuccessIndicatorProperty() {
        return successIndicatorProperty;
    }

    /**
     * Name of property to set success indicator.  Storing a property on null or ""
     * will result in no config, i.e. a later call to getSuccessIndicatorProperty() will return null
     * @param successIndicatorProperty the name of property.
     */
    public void setSuccessIndicatorProperty(String successIndicatorProperty) {
        // The stored name is also trimmed. Null is the only value JmsReaderWriter treats as "no
        // indicator", so blank names must be mapped to it here.
        this.successIndicatorProperty = StringUtils.isNullOrEmpty(successIndicatorProperty, true) ?
                null : successIndicatorProperty.trim();
    }

    public String getSuccessValue() {
        return successValue;
    }

    /**
     * Not validated; the value is written as is to the indicator property of every non-fault
     * reply.
     */
    public void setSuccessValue(String successValue) {
        this.successValue = successValue;
    }

    public String getFailureValue() {
        return failureValue;
    }

    public void setFailureValue(String failureValue) {
        this.failureValue = failureValue;
    }

    /**
     * Name of JMS reader/writer implementation class.
     * @return String whole class name
     */
    public String getJmsReaderWriterClass() {
        return this.jmsReaderWriterClass;
    }

    /**
     * Set name of JmsReaderWriter implementation class
     * @param jmsReaderWriterClass JMS reader/writer implementation class
     */
    public void  setJmsReaderWriterClass(String jmsReaderWriterClass) {
        this.jmsReaderWriterClass = jmsReaderWriterClass;
    }

    /**
     * Returns the name of the property where the server expects
     * to find extra path information, or null (the default) if
     * the server must not look for any extra path information.
     * @return the name of the property or null.
     */
    public String getExtraPathInfoProperty() {
        return extraPathInfoProperty;
    }

    /**
     * @param extraPathInfoProperty - the name of the
     * property where the server must look for extra path
     * information to be inserted in the request.
     */
    public void setExtraPathInfoProperty(String extraPathInfoProperty) {
        // Unlike setSuccessIndicatorProperty, stored as given without trimming or empty-to-null
        // mapping; JmsReaderWriter treats only null as "no extra path info".
        this.extraPathInfoProperty = extraPathInfoProperty;
    }

}
