/*
 * Flattens a JmsConfig into string-keyed map entries, using the same capeconnect.jms.* keys that
 * JmsConfigReader parses. The public writeInto sets the application-name entry, then passes each
 * non-null connection, consumer and producer sub-config to its own private overload. Out-of-range
 * acknowledgement or delivery modes are logged as warnings but are still written.
 */
package com.jalmedex.capeconnect.transport.jms;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;

import javax.jms.DeliveryMode;
import javax.jms.Session;

/**
 * Writes JmsConfig object properties out into a map of configuration properties.
 *
 */
public class JmsConfigWriter {

	private static final Logger logger = LogControl.getLogger(JmsConfigWriter.class);
	private static final I18NHelper resources = I18NHelper.getInstance(JmsConfigWriter.class);

	/**
	 * The application-name entry is put even when its value is null, while a null sub-config
	 * leaves all of its keys out of the map.
	 */
	public void writeInto(Map aMap, JmsConfig aJmsConfig) {
            aMap.put("capeconnect.jms.transport.appname.property",aJmsConfig.getAppNameProperty());
            if (aJmsConfig.getConnectionConfig() != null) {
                    writeInto(aMap,aJmsConfig.getConnectionConfig());
            }
            if (aJmsConfig.getConsumerConfig() != null) {
                    writeInto(aMap,aJmsConfig.getConsumerConfig());
            }
            if (aJmsConfig.getProducerConfig() != null) {
                    writeInto(aMap,aJmsConfig.getProducerConfig());
            }
	}

	private void writeInto(Map aMap, JmsConnectionConfig aConnectionConfig) {
		// JNDI properties are copied under their own names with no capeconnect prefix, which is
		// how JmsConfigReader tells them apart: it gathers every key not starting with
		// "capeconnect" into the JNDI set.
		Properties _jndiProperties = aConnectionConfig.getJndiProperties();
		if (_jndiProperties != null) {
			for (Enumeration _propertyNames = _jndiProperties.propertyNames(); _propertyNames
					.hasMoreElements();) {
				String name = (String)_propertyNames.nextElement();
				aMap.put(name,_jndiProperties.getProperty(name));
			}
		}

		// Both factory names are put even when null, unlike the username, client ID and password
		// below, which are only written when set.
		aMap.put("capeconnect.jms.connection.queueConnectionFactory",aConnectionConfig
				.getQueueConnectionFactoryJndiName());
		aMap.put("capeconnect.jms.connection.topicConnectionFactory",aConnectionConfig
				.getTopicConnectionFactoryJndiName());

		if (aConnectionConfig.getUserName() != null) {
			aMap.put("capeconnect.jms.connection.username",aConnectionConfig.getUserName());
		}

		if (aConnectionConfig.getClientID() != null) {
			aMap.put("capeconnect.jms.connection.clientID",aConnectionConfig.getClientID());
		}
		
		if (aConnectionConfig.getPassword() != null) {
			aMap.put("capeconnect.jms.connection.password",aConnectionConfig.getPassword());
		}

		// Pool size and polling interval are primitives, so they are written every time; a pool
		// size of 5 becomes the string "5".
		aMap.put("capeconnect.jms.connection.poolsize",Integer.toString(aConnectionConfig
				.getConnectionPoolSize()));
		aMap.put("capeconnect.jms.connection.pollingMillis",Long
				.toString(aConnectionConfig.getReconnectionPollingMillis()));

	}

	private void writeInto(Map aMap, JmsConsumerConfig aConsumerConfig) {
		if (aConsumerConfig.getJmsEndpoint() != null) {
			aMap.put(JmsConfigConstants.JMS_CONSUMER_ENDPOINT_PROPERTY,aConsumerConfig.getJmsEndpoint().getUri());
		}

		// The ack mode is written as its number, not its name. CLIENT_ACKNOWLEDGE (2) is written
		// as "2", which matches none of the reader's names, so the reader parses it back with
		// Integer.parseInt.
		int _ackmode = aConsumerConfig.getAcknowledgementMode();
		switch (_ackmode) {
			case Session.AUTO_ACKNOWLEDGE:
			case Session.CLIENT_ACKNOWLEDGE:
			case Session.DUPS_OK_ACKNOWLEDGE:
				break;
			// Any other mode, such as 0, only logs a warning, and the value is still written
			// below.
			default:
                logger.warning(resources.msg(
					"jmsconfigreader.warn.invalid.ackmode",
					Integer.toString(_ackmode)));

		}
		aMap.put(JmsConfigConstants.JMS_CONSUMER_ACK_MODE_PROPERTY,Integer.toString(_ackmode));

		if (aConsumerConfig.getMessageSelectorString() != null) {
			aMap.put(JmsConfigConstants.JMS_CONSUMER_SELECTOR_PROPERTY,aConsumerConfig
					.getMessageSelectorString());
		}

		String _timeoutStr = Long.toString(aConsumerConfig.getReceiveTimeoutMillis());
		aMap.put(JmsConfigConstants.JMS_CONSUMER_TIMEOUT_IN_MILLISECONDS,_timeoutStr);
		try{
			Long.parseLong(_timeoutStr);
		}catch(NumberFormatException e){
			logger.warning(resources.msg("jmsconfigreader.warn.invalid.timeoutMillis",_timeoutStr));
		}

		if(aConsumerConfig.getDurableSubscriptionName() != null){
			aMap.put(JmsConfigConstants.JMS_DURABLE_SUBSCRIPTION_PROPERTY,aConsumerConfig.getDurableSubscriptionName());
		}

		// Stored as the literal "true" or "false", which Boolean.valueOf in the reader turns back
		// into the same flag.
		aMap.put(
			JmsConfigConstants.JMS_CONTENT_IS_ATTACHMENT_PROPERTY,
			aConsumerConfig.isContentIsAttachment() ? Boolean.TRUE.toString() : Boolean.FALSE.toString()
		);
	}

	private void writeInto(Map aMap, JmsProducerConfig aProducerConfig) {

		// Delivery mode follows the ack-mode pattern: NON_PERSISTENT (1) and PERSISTENT (2) pass
		// silently, and anything else is warned about and still written as its number.
		int _delmode = aProducerConfig.getDeliveryMode();
		switch (_delmode) {
			case DeliveryMode.NON_PERSISTENT:
			case DeliveryMode.PERSISTENT:
				break;
			default:
                logger.warning(resources.msg(
					"jmsconfigreader.warn.invalid.deliverymode",
					Integer.toString(_delmode)));
		}
		aMap.put("capeconnect.jms.producer.deliverymode",Integer.toString(_delmode));

		String _priority = Integer.toString(aProducerConfig.getPriority());
		aMap.put("capeconnect.jms.producer.priority",_priority);
		try{
			Integer.parseInt(_priority);
		}catch(Exception e){
			logger.warning(resources.msg("jmsconfigreader.warn.invalid.priority",_priority));
		}

		String _ttl = Long.toString(aProducerConfig.getTimeToLiveMillis());
		aMap.put("capeconnect.jms.producer.ttlMillis",_ttl);
		try{
			Long.parseLong(_ttl);
		}catch(NumberFormatException e){
			logger.warning(resources.msg("jmsconfigreader.warn.invalid.ttlMillis",_ttl));
		}


		// Custom properties are put last, under their bare names with no prefix added, so any of
		// them sharing a key with an earlier entry replaces it.
		Properties _customProducerProperties = aProducerConfig.getCustomMessageProperties();
		if (_customProducerProperties != null) {
			for (Enumeration _propertyNames = _customProducerProperties.propertyNames(); _propertyNames
					.hasMoreElements();) {
				String name = (String)_propertyNames.nextElement();
				aMap.put(name,_customProducerProperties.getProperty(name));
			}
		}

	}

}
