/*
 * Holds the settings used to configure a JMS message consumer: acknowledgement mode, message
 * selector, receive timeout, destination endpoint, durable subscription name and a flag for
 * attachment content. A new instance defaults to automatic acknowledgement, no selector, a
 * thirty-minute timeout and the shared temporary-queue endpoint. Only the acknowledgement-mode and
 * endpoint setters validate their input; the other setters store whatever they are given.
 */
package com.jalmedex.capeconnect.transport.jms;

import javax.jms.Session;

import com.jalmedex.utils.I18NHelper;

public class JmsConsumerConfig {

    private static final I18NHelper resources = I18NHelper.getInstance(JmsConsumerConfig.class);

    private int acknowledgementMode = javax.jms.Session.AUTO_ACKNOWLEDGE;

    private String messageSelectorString = null;

    private long receiveTimeoutMillis = 30 * 60 * 1000L; // 30 minutes

    /**
     * Defaults to the shared static TEMP_QUEUE instance rather than a fresh endpoint per config.
     */
    private JmsEndpoint jmsEndpoint = JmsEndpoint.TEMP_QUEUE;

    private String durableSubscriptionName;

    private boolean contentIsAttachment;

    public JmsConsumerConfig() {
    }

    public int getAcknowledgementMode() {
        return acknowledgementMode;
    }

    /**
     * Accepts only the three non-transacted JMS modes; any other value, including
     * Session.SESSION_TRANSACTED, throws IllegalArgumentException and leaves the current mode
     * unchanged.
     */
    public void setAcknowledgementMode(int anAckMode) {
        switch (anAckMode) {
        case Session.CLIENT_ACKNOWLEDGE:
        case Session.AUTO_ACKNOWLEDGE:
        case Session.DUPS_OK_ACKNOWLEDGE:
            acknowledgementMode = anAckMode;
            break;
        default:
            throw new IllegalArgumentException(resources.msg("jmsconsumercfg.error.invalid.ackmode", "" + anAckMode));
        }
    }

    public String getMessageSelectorString() {
        return messageSelectorString;
    }

    public void setMessageSelectorString(String aSelector) {
        messageSelectorString = aSelector;
    }

    public long getReceiveTimeoutMillis() {
        return receiveTimeoutMillis;
    }

    /**
     * No range check is made, so zero or negative values are stored as given.
     */
    public void setReceiveTimeoutMillis(long aTimeoutMillis) {
        receiveTimeoutMillis = aTimeoutMillis;
    }

    /**
     * Rejecting null keeps getJmsEndpoint from ever returning null, since the field starts
     * non-null.
     */
    public void setJmsEndpoint(JmsEndpoint aJmsEndpoint) {
        if (aJmsEndpoint == null) {
            throw new IllegalArgumentException(resources.msg("jmsconsumercfg.error.invalid.endpoint", aJmsEndpoint));
        }
        jmsEndpoint = aJmsEndpoint;
    }

    public JmsEndpoint getJmsEndpoint() {
        return jmsEndpoint;
    }

    public String getDurableSubscriptionName() {
        return durableSubscriptionName;
    }

    public void setDurableSubscriptionName(String aDurableSubscription) {
        durableSubscriptionName = aDurableSubscription;
    }

    public void setContentIsAttachment(boolean true_or_false) {
        this.contentIsAttachment = true_or_false;
    }

    public boolean isContentIsAttachment() {
        return this.contentIsAttachment;
    }
}
