/*
 * Builds the JMS consumer configuration keys by appending suffixes to the shared
 * "capeconnect.jms." prefix.
 */
package com.jalmedex.capeconnect.transport.jms;

/**
 * Constants used in building configuration strings for JMS transport
 *
 */
public interface JmsConfigConstants {

	String JMS_CONFIG_SCOPE = "capeconnect.jms.";
	/**
	 * Consumer keys nest one level deeper, so the endpoint key is
	 * "capeconnect.jms.consumer.endpoint".
	 */
	String JMS_CONSUMER_SCOPE = JMS_CONFIG_SCOPE + "consumer.";

	String JMS_CONSUMER_ENDPOINT_PROPERTY = JMS_CONSUMER_SCOPE + "endpoint";
	String JMS_CONSUMER_ACK_MODE_PROPERTY = JMS_CONSUMER_SCOPE + "ackmode";
	String JMS_CONSUMER_SELECTOR_PROPERTY = JMS_CONSUMER_SCOPE + "selector";
	String JMS_CONSUMER_TIMEOUT_IN_MILLISECONDS = JMS_CONSUMER_SCOPE + "timeoutMillis";
	String JMS_DURABLE_SUBSCRIPTION_PROPERTY = JMS_CONSUMER_SCOPE + "durableSubscr";
	String JMS_CONTENT_IS_ATTACHMENT_PROPERTY = JMS_CONSUMER_SCOPE + "contentIsAttachment";

}
