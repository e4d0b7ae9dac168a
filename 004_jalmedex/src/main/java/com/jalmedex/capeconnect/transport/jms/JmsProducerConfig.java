/*
 * Holds JMS message-producer settings that start at the JMS defaults: persistent delivery, default
 * priority and default time-to-live. The delivery mode, priority and time-to-live setters reject
 * invalid values with an IllegalArgumentException whose text comes from the resource bundle.
 * Custom message properties are stored without any check.
 */
package com.jalmedex.capeconnect.transport.jms;

import com.jalmedex.utils.I18NHelper;

import javax.jms.DeliveryMode;
import javax.jms.Message;
import java.util.Properties;

public class JmsProducerConfig {
  private static final I18NHelper resources =
      I18NHelper.getInstance(JmsProducerConfig.class);
  private int deliveryMode = DeliveryMode.PERSISTENT;
  private int priority = Message.DEFAULT_PRIORITY;
  private long ttlMillis = Message.DEFAULT_TIME_TO_LIVE;
  private Properties customMessageProps = null;
  public JmsProducerConfig() {
  }

  /** 
   * @return DeliveryMode.PERSISTENT or DeliveryMode.NON_PERSISTENT
   */
  public int getDeliveryMode() {
    return deliveryMode;
  }

  /**
   * Set the producer's message delivery mode, one of {@link DeliveryMode#PERSISTENT} or {@link DeliveryMode#NON_PERSISTENT}
   * @param aMode the delivery mode to use
   */
  public void setDeliveryMode(int aMode) {
    // Only the two DeliveryMode constants are accepted; any other int throws.
    if (aMode != DeliveryMode.PERSISTENT &&
        aMode != DeliveryMode.NON_PERSISTENT) {
      throw new IllegalArgumentException(resources.msg("jmsproducerconfig.error.deliverymode", ""+aMode));
    }
    deliveryMode = aMode;
  }

  public int getPriority() {
    return priority;
  }

  public void setPriority(int aPriority) {
    // JMS priorities run from 0 to 9, so for example 10 or -1 throws.
    if (aPriority < 0 || aPriority > 9) {
      throw new IllegalArgumentException( resources.msg("jmsproducerconfig.error.priority", ""+aPriority ));
    }
    priority = aPriority;
  }

  public long getTimeToLiveMillis() {
    return ttlMillis;
  }

  public void setTimeToLiveMillis(long someMillis) {
    // Zero is allowed and means the message never expires in JMS; only negative values are
    // rejected.
    if (someMillis < 0) {
      throw new IllegalArgumentException(resources.msg("jmsproducerconfig.error.ttlMillis", ""+someMillis));
    }
    ttlMillis = someMillis;
  }

  public Properties getCustomMessageProperties() {
    return customMessageProps;
  }

  public void setCustomMessageProperties(Properties aProperties) {
    // Stored as given; it is null by default.
    customMessageProps = aProperties;
  }
}
