package com.jalmedex.capeconnect.transport.jms;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.jms.DeliveryMode;
import javax.jms.Session;

/**
 * Populates JmsConfig with values read from a map of properties read
 * from some configuration input.
 *
 */
public class JmsConfigReader {

	private static final Logger logger = LogControl.getLogger(JmsConfigReader.class);
	private static final I18NHelper resources = I18NHelper.getInstance(JmsConfigReader.class);

	private static final String APP_NAME_PROPERTY = "capeconnect.jms.transport.appname.property";

	/**
	 * Read properties from a map into a given Jms configuration
	 * @param aMap the properties to read from
	 * @param aJmsConfig the configuration object to write properties to
	 */
	public void readInto(Map aMap, JmsConfig aJmsConfig){

		// A null or empty map leaves the whole configuration untouched, including the app name.
		if(aMap == null || aMap.isEmpty()){
			return;
		}

                if(aMap.containsKey(APP_NAME_PROPERTY))
                {
                    String appNameProperty = (String)aMap.get(APP_NAME_PROPERTY);
                    // A value that isNullOrEmpty rejects keeps the current app name; an accepted
                    // value is stored trimmed.
                    if(!(StringUtils.isNullOrEmpty(appNameProperty,true)))
                    {
                        aJmsConfig.setAppNameProperty(appNameProperty.trim());
                    }
                }

		//Sub populate connection config
		readInto(aMap,aJmsConfig.getConnectionConfig());

		//Sub populate consumer config
		readInto(aMap,aJmsConfig.getConsumerConfig());

		//Sub populate producer config
		readInto(aMap,aJmsConfig.getProducerConfig());

	}

	/**
	 * Add any entries in the map to the given Jms connection config
	 * which have names corresponding to that config
	 *
	 * @param aMap map in which to search for config
	 * @param aConnectionConfig config to add found values to
	 */
	private void readInto(Map aMap, JmsConnectionConfig aConnectionConfig) {
		// Every key not starting with "capeconnect" is passed through verbatim as a JNDI property;
		// keys and values must be Strings or the casts fail.
		Properties _jndiProperties = null;
		for (Iterator i = aMap.entrySet().iterator(); i.hasNext();) {
			Map.Entry _me = (Map.Entry)i.next();
			String _name = (String)_me.getKey();
			if (_name != null) {
				if (!_name.startsWith("capeconnect")) {
					if (_jndiProperties == null) {
						_jndiProperties = new Properties();
					}
					_jndiProperties.setProperty(_name,(String)_me.getValue());
				}
			}
		}
		// When no such keys exist, null is set, replacing any JNDI properties set earlier.
		aConnectionConfig.setJndiProperties(_jndiProperties);

		if(aMap.containsKey("capeconnect.jms.connection.queueConnectionFactory")){
			// A key that is present with a null value fails here in trim(); the same applies to
			// the other trimmed values below.
			String _propValue = ((String)aMap.get("capeconnect.jms.connection.queueConnectionFactory")).trim();
			aConnectionConfig.setQueueConnectionFactoryJndiName(_propValue);
		}

		if(aMap.containsKey("capeconnect.jms.connection.topicConnectionFactory")){
			String _propValue = ((String)aMap.get("capeconnect.jms.connection.topicConnectionFactory")).trim();
			aConnectionConfig.setTopicConnectionFactoryJndiName(_propValue);
		}

		if(aMap.containsKey("capeconnect.jms.connection.username")){
			String _propValue = ((String)aMap.get("capeconnect.jms.connection.username")).trim();
			aConnectionConfig.setUserName(_propValue);
		}

		if(aMap.containsKey("capeconnect.jms.connection.clientID")){
			String _propValue = ((String)aMap.get("capeconnect.jms.connection.clientID")).trim();
			aConnectionConfig.setClientID(_propValue);
		}

		if(aMap.containsKey("capeconnect.jms.connection.password")){
			// The password is not trimmed, so leading and trailing spaces are kept.
			String _propValue = (String)aMap.get("capeconnect.jms.connection.password");
			aConnectionConfig.setPassword(_propValue);
		}

		if(aMap.containsKey("capeconnect.jms.connection.poolsize")){
			String _propValue = ((String)aMap.get("capeconnect.jms.connection.poolsize")).trim();
			try{
				aConnectionConfig.setConnectionPoolSize(Integer.parseInt(_propValue));
			}catch(NumberFormatException e){
				logger.warning(resources.msg("jmsconfigreader.warn.invalid.poolsize",_propValue));
			}
		}

		if(aMap.containsKey("capeconnect.jms.connection.pollingMillis")){
			String _propValue = ((String)aMap.get("capeconnect.jms.connection.pollingMillis")).trim();
			try{
				aConnectionConfig.setReconnectionPollingMillis(Long.parseLong(_propValue));
			}catch(NumberFormatException e){
				logger.warning(resources.msg("jmsconfigreader.warn.invalid.pollingMillis",_propValue));
			}
		}
	}

	/**
	 * Add any entries in the map to the given Jms consumer config
	 * which have names corresponding to that config
	 *
	 * @param aMap map in which to search for config
	 * @param aConsumerConfig config to add found values to
	 */
	private void readInto(Map aMap, JmsConsumerConfig aConsumerConfig) {

		if(aMap.containsKey(JmsConfigConstants.JMS_CONSUMER_ENDPOINT_PROPERTY)){
			// The endpoint string is passed on untrimmed, unlike the other consumer values.
			aConsumerConfig.setJmsEndpoint(new JmsEndpoint((String)aMap.get(JmsConfigConstants.JMS_CONSUMER_ENDPOINT_PROPERTY)));
		}

		if(aMap.containsKey(JmsConfigConstants.JMS_CONSUMER_ACK_MODE_PROPERTY)){
			String _propValue = ((String)aMap.get(JmsConfigConstants.JMS_CONSUMER_ACK_MODE_PROPERTY)).trim();
			// Starting from the current mode means an unrecognised value leaves it unchanged.
			// Names match case-insensitively, and a plain number such as "2" (CLIENT_ACKNOWLEDGE)
			// is accepted without a range check.
			int _intValue = aConsumerConfig.getAcknowledgementMode();
			if(_propValue.equalsIgnoreCase("AUTO_ACKNOWLEDGE")){
				_intValue = Session.AUTO_ACKNOWLEDGE;
			}else if(_propValue.equalsIgnoreCase("CLIENT_ACKNOWLEDGE")){
				_intValue = Session.CLIENT_ACKNOWLEDGE;
			}else if(_propValue.equalsIgnoreCase("DUPS_OK_ACKNOWLEDGE")){
				_intValue = Session.DUPS_OK_ACKNOWLEDGE;
			}else{
				try{
					_intValue = Integer.parseInt(_propValue);
				}catch(NumberFormatException e){
					logger.warning(resources.msg("jmsconfigreader.warn.invalid.ackmode",_propValue));
				}
			}
			aConsumerConfig.setAcknowledgementMode(_intValue);
		}

		if(aMap.containsKey(JmsConfigConstants.JMS_CONSUMER_SELECTOR_PROPERTY)){
			String _propValue = ((String)aMap.get(JmsConfigConstants.JMS_CONSUMER_SELECTOR_PROPERTY)).trim();
			aConsumerConfig.setMessageSelectorString(_propValue);
		}

		if(aMap.containsKey(JmsConfigConstants.JMS_CONSUMER_TIMEOUT_IN_MILLISECONDS)){
			String _propValue = ((String)aMap.get(JmsConfigConstants.JMS_CONSUMER_TIMEOUT_IN_MILLISECONDS)).trim();
			try{
				aConsumerConfig.setReceiveTimeoutMillis(Long.parseLong(_propValue));
			}catch(NumberFormatException e){
				logger.warning(resources.msg("jmsconfigreader.warn.invalid.timeoutMillis",_propValue));
			}
		}

		if(aMap.containsKey(JmsConfigConstants.JMS_DURABLE_SUBSCRIPTION_PROPERTY)){
			String _propValue = ((String)aMap.get(JmsConfigConstants.JMS_DURABLE_SUBSCRIPTION_PROPERTY)).trim();
			aConsumerConfig.setDurableSubscriptionName(_propValue);
		}

		if(aMap.containsKey(JmsConfigConstants.JMS_CONTENT_IS_ATTACHMENT_PROPERTY)){
			String _propValue = ((String)aMap.get(JmsConfigConstants.JMS_CONTENT_IS_ATTACHMENT_PROPERTY)).trim();
			// Boolean.valueOf yields true only for "true" in any case; any other text gives false.
			aConsumerConfig.setContentIsAttachment(Boolean.valueOf(_propValue));
		}		
	}

	/**
	 * Add any entries in the map to the given Jms producer config
	 * which have names corresponding to that config
	 *
	 * @param aMap map in which to search for config
	 * @param aProducerConfig config to add found values to
	 */
	private void readInto(Map aMap, JmsProducerConfig aProducerConfig) {
		if(aMap.containsKey("capeconnect.jms.producer.deliverymode")){
			String _propValue = ((String)aMap.get("capeconnect.jms.producer.deliverymode")).trim();
			// Same scheme as the acknowledgement mode: names or a raw number, with the current
			// mode kept on bad input. For example, "2" means PERSISTENT.
			int _intValue = aProducerConfig.getDeliveryMode();
			if(_propValue.equalsIgnoreCase("PERSISTENT")){
				_intValue = DeliveryMode.PERSISTENT;
			}else if(_propValue.equalsIgnoreCase("NON_PERSISTENT")){
				_intValue = DeliveryMode.NON_PERSISTENT;
			}else{
				try{
					_intValue = Integer.parseInt(_propValue);
				}catch(NumberFormatException e){
					logger.warning(resources.msg("jmsconfigreader.warn.invalid.deliverymode",_propValue));
				}
			}
			aProducerConfig.setDeliveryMode(_intValue);
		}

		if(aMap.containsKey("capeconnect.jms.producer.priority")){
			String _propValue = ((String)aMap.get("capeconnect.jms.producer.priority")).trim();
			try{
				aProducerConfig.setPriority(Integer.parseInt(_propValue));
			}catch(Exception e){
				logger.warning(resources.msg("jmsconfigreader.warn.invalid.priority",_propValue));
			}
		}

		if(aMap.containsKey("capeconnect.jms.producer.ttlMillis")){
			String _propValue = ((String)aMap.get("capeconnect.jms.producer.ttlMillis")).trim();
			try{
				aProducerConfig.setTimeToLiveMillis(Long.parseLong(_propValue));

			}catch(NumberFormatException e){
				logger.warning(resources.msg("jmsconfigreader.warn.invalid.ttlMillis",_propValue));
			}
		}

		//Add other properties relating to producer
		Properties _customProducerProperties = null;
		// The prefix is stripped, so "capeconnect.jms.producer.custom.foo" is stored as "foo".
		final int _offset = "capeconnect.jms.producer.custom.".length();
		for (Iterator i = aMap.entrySet().iterator(); i.hasNext();) {
			Map.Entry _me = (Map.Entry)i.next();
			String _name = (String)_me.getKey();
			if (_name != null) {
				if (_name.startsWith("capeconnect.jms.producer.custom.")) {
					if (_customProducerProperties == null) {
						_customProducerProperties = new Properties();
					}
					_customProducerProperties.setProperty(_name.substring(_offset),(String)_me.getValue());
				}
			}
		}

		// When there are no custom keys, null is set, replacing any properties set earlier.
		aProducerConfig.setCustomMessageProperties(_customProducerProperties);

	}

}
