package com.jalmedex.capeconnect.transport.jms;

import com.jalmedex.utils.I18NHelper;

import javax.jms.Session;

/**
 * Consumer settings. Defaults are auto-acknowledge, no selector, a 30 minute receive timeout and a
 * temporary queue endpoint.
 */
public class JmsConsumerConfig {
  private static final I18NHelper resources =
      I18NHelper.getInstance(JmsConsumerConfig.class);
  private int acknowledgementMode = Session.AUTO_ACKNOWLEDGE;
  private String messageSelectorString = null;
  private long receiveTimeoutMillis = 30 * 60 * 1000; //30 min
  /**
   * Defaults to the shared static TEMP_QUEUE instance, not a fresh endpoint.
   */
  private JmsEndpoint jmsEndpoint = JmsEndpoint.TEMP_QUEUE;
  private String durableSubscriptionName;
  public JmsConsumerConfig() {
  }

  /** @return the acknowledgement mode configured on this consumer, one of
   *  {@link javax.jms.Session#AUTO_ACKNOWLEDGE}, {@link javax.jms.Session#CLIENT_ACKNOWLEDGE},
   *  {@link javax.jms.Session#DUPS_OK_ACKNOWLEDGE }
   */
  public int getAcknowledgementMode() {
    return acknowledgementMode;
  }

  /**
   * configure the acknowledgement mode for messages received by this consumer, one of
   * {@link javax.jms.Session#AUTO_ACKNOWLEDGE}, {@link javax.jms.Session#CLIENT_ACKNOWLEDGE},
   * {@link javax.jms.Session#DUPS_OK_ACKNOWLEDGE }
   */
  public void setAcknowledgementMode(int anAckMode) {
    // Any other value, including Session.SESSION_TRANSACTED, is rejected, and the previous mode is
    // kept.
    if (anAckMode != Session.AUTO_ACKNOWLEDGE &&
        anAckMode != Session.CLIENT_ACKNOWLEDGE &&
        anAckMode != Session.DUPS_OK_ACKNOWLEDGE) {
      throw new IllegalArgumentException(resources.msg("jmsconsumercfg.error.invalid.ackmode", ""+anAckMode));
    }
    acknowledgementMode = anAckMode;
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
   * Set the amount of time the consumer should block (ms) while waiting for the reply to arrive.
   *
   * @param aTimeoutMillis the amount of time (ms) to wait
   */
  public void setReceiveTimeoutMillis(long aTimeoutMillis) {
    receiveTimeoutMillis = aTimeoutMillis;
  }

  public void setJmsEndpoint(JmsEndpoint aJmsEndpoint) {
    // Rejecting null means getJmsEndpoint never returns null.
    if (aJmsEndpoint == null) {
      throw new IllegalArgumentException( resources.msg("jmsconsumercfg.error.invalid.endpoint", aJmsEndpoint) );
    }
    jmsEndpoint = aJmsEndpoint;
  }

  public JmsEndpoint getJmsEndpoint() {
    return jmsEndpoint;
  }

  public String getDurableSubscriptionName() {
    return durableSubscriptionName;
  }

  public void setDurableSubscriptionName(String aDurableSubscription ){
    durableSubscriptionName = aDurableSubscription;
  }
}
