package com.jalmedex.capeconnect.transport.jms;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.jms.DeliveryMode;
import javax.jms.Session;

/**
 * Read application JMS configuration data from a Map into the
 * JmsConfig data object.
 * <p>
 * <b>OPTIONS</b>
 * <br>
 * Supported options are:
 * </p>
 * <p>
 * <b>JMS Connection Options</b>
 * <br>
 * capeconnect.jms.connection.queueConnectionFactory : JNDI name of the Queue connection factory
 * <br>
 * capeconnect.jms.connection.topicConnectionFactory : JNDI name of the Topic connection factory
 * <br>
 * capeconnect.jms.connection.username : JMS provider username name
 * <br>
 * capeconnect.jms.connection.clientID : JMS client ID name
 * <br>
 * capeconnect.jms.connection.password : JMS provider password
 * <br>
 * capeconnect.jms.connection.poolsize : JMS poolsize
 * <br>
 * capeconnect.jms.connection.pollingMillis : reconnection polling interval in milliseconds
 * <br>
 * JMS provider specific properties : specified as name-value pairs suitable
 * for an InitialContext. Any property whose name does not start with "capeconnect"
 * is passed to the JNDI provider as a context environment property.
 * </p>
 * <p>
 * <b>JMS Consumer Options</b>
 * <br>
 * capeconnect.jms.consumer.endpoint : destination queue or topic name
 * <br>
 * capeconnect.jms.consumer.ackmode : acknowledgement model of the
 * session created for this application. One of AUTO_ACKNOWLEDGE,
 * CLIENT_ACKNOWLEDGE, DUPS_OK_ACKNOWLEDGE or an integer value.
 * <br>
 * capeconnect.jms.consumer.selector : message selector string used to create
 * the message consumer for this application.
 * <br>
 * capeconnect.jms.consumer.timeoutMillis : number of milliseconds to wait
 * for the next JMS message when consuming messages synchronously.
 * <br>
 * capeconnect.jms.consumer.durableSubscr : name for durable subscription
 * <br>
 * </p>
 * <p>
 * <b>JMS Producer Options</b>
 * <br>
 * capeconnect.jms.producer.deliverymode : JMS delivery mode used to send
 * JMS messages. One of PERSISTENT, NON_PERSISTENT or an integer value.
 * <br>
 * capeconnect.jms.producer.priority : JMS message priority specified 
 * as a decimal number.
 * <br>
 * capeconnect.jms.producer.ttlMillis : number of milliseconds for which JMS
 * messages are valid.
 * <br>
 * capeconnect.jms.producer.custom.&lt;property&gt; : one or more custom JMS
 * message properties can be added to sent messages. Name all such custom
 * properties with a prefix of &quot;capeconnect.jms.producer.custom.&quot;.
 * To add a custom property called &quot;TRADEDESK&quot;, use a parameter
 * name of &quot;capeconnect.jms.producer.custom.TRADEDESK&quot;.
 * </p>
 * 
 */
public class JmsConfigReader
{
    private static final Logger logger = LogControl.getLogger(JmsConfigReader.class);
    private static final I18NHelper resources = I18NHelper.getInstance(JmsConfigReader.class);

    /**
     * Create a reader for JMS configuration data.
     */
    public JmsConfigReader() {
    }

    /**
     * Read configuration from a Map into a JMS adapter 
     * configuration data object.
     *
     * @param aMap Map to read JMS adapter config from
     * @param aJmsConfig JMS configuration to update.
     */
    public void readInto(Map aMap, JmsConfig aJmsConfig) {
        // A null or empty map leaves the config untouched. This includes the JNDI properties,
        // which the connection reader would otherwise reset to null.
        if (aMap == null || aMap.isEmpty()) {
            return;
        }

        // Read the JMS property name used to carry application names
        if (aMap.containsKey("capeconnect.jms.transport.appname.property")) {
           // All values are cast to String. A value of any other type throws ClassCastException.
           aJmsConfig.setAppNameProperty((String) aMap.get("capeconnect.jms.transport.appname.property"));
        }

        // Each of these passes scans the same whole map independently, so their order does not
        // affect the result.
        readInto(aMap, aJmsConfig.getConnectionConfig());
        readInto(aMap, aJmsConfig.getConsumerConfig());
        readInto(aMap, aJmsConfig.getProducerConfig());
    }

    /**
     * Fill a JMS connection config data object from the JMS
     * related configuration parameters
     *
     * @param aMap Map holding JMS property name value pairs.
     * @param aConnectionConfig JMS connection configuration.
     */
    private void readInto(Map aMap, JmsConnectionConfig aConnectionConfig) {
        // Read JNDI Properties used to create an InitialContext
        Properties _jndiProperties = null;
        // Every key not starting with "capeconnect" is passed to JNDI, for example
        // "java.naming.factory.initial". The check is case-sensitive and needs no dot, so
        // "capeconnectX" is also excluded.
        Iterator i = aMap.entrySet().iterator();
        while(i.hasNext()) {
            Map.Entry _me = (Map.Entry) i.next();
            String _name = (String) _me.getKey();
            if (_name != null && !_name.startsWith("capeconnect")) {
                // Cheap lazy instantation
                if (_jndiProperties == null) {
                    _jndiProperties = new Properties();
                }

                // A non-String value throws ClassCastException. A null value makes Properties
                // throw NullPointerException.
                _jndiProperties.setProperty(_name,(String) _me.getValue());

            }
        }

        // This is set even when no JNDI keys were found. In that case null replaces any JNDI
        // properties the config already held.
        aConnectionConfig.setJndiProperties(_jndiProperties);

        if (aMap.containsKey("capeconnect.jms.connection.queueConnectionFactory")) {
            // A key that is present but mapped to null throws NullPointerException on trim. The
            // same holds for the other trimmed options.
            String _propValue = ((String) aMap.get("capeconnect.jms.connection.queueConnectionFactory")).trim();
            aConnectionConfig.setQueueConnectionFactoryJndiName(_propValue);
        }

        if (aMap.containsKey("capeconnect.jms.connection.topicConnectionFactory")) {
            String _propValue = ((String) aMap.get("capeconnect.jms.connection.topicConnectionFactory")).trim();
            aConnectionConfig.setTopicConnectionFactoryJndiName(_propValue);
        }

        if (aMap.containsKey("capeconnect.jms.connection.username")) {
            String _propValue = ((String) aMap.get("capeconnect.jms.connection.username")).trim();
            aConnectionConfig.setUserName(_propValue);
        }

        if (aMap.containsKey("capeconnect.jms.connection.clientID")) {
            String _propValue = ((String) aMap.get("capeconnect.jms.connection.clientID")).trim();
            aConnectionConfig.setClientID(_propValue);
        }

        if (aMap.containsKey("capeconnect.jms.connection.password")) {
            // Unlike the other options, the password is not trimmed, so leading and trailing
            // spaces are kept.
            String _propValue = (String) aMap.get("capeconnect.jms.connection.password");
            aConnectionConfig.setPassword(_propValue);
        }

        if (aMap.containsKey("capeconnect.jms.connection.poolsize")) {
            String _propValue = ((String) aMap.get("capeconnect.jms.connection.poolsize")).trim();
            try {
                // An unparsable value, such as "ten", is logged and the existing pool size is
                // kept.
                aConnectionConfig.setConnectionPoolSize(Integer.parseInt(_propValue));
            }
            catch (NumberFormatException e) {
                logger.warning(resources.msg("jmsconfigreader.warn.invalid.poolsize", _propValue));
            }
        }

        if (aMap.containsKey("capeconnect.jms.connection.pollingMillis")) {
            String _propValue = ((String) aMap.get("capeconnect.jms.connection.pollingMillis")).trim();
            try {
                aConnectionConfig.setReconnectionPollingMillis(Long.parseLong(_propValue));
            }
            catch (NumberFormatException e) {
                logger.warning(resources.msg("jmsconfigreader.warn.invalid.pollingMillis", _propValue));
            }
        }
    }

    /**
     * Fill a JMS consumer config data object from the JMS
     * related configuration parameters
     *
     * @param aMap Map holding JMS property name value pairs.
     * @param aConsumerConfig JMS consumer configuration.
     */
    private void readInto(Map aMap, JmsConsumerConfig aConsumerConfig) {

        if (aMap.containsKey("capeconnect.jms.consumer.endpoint")) {
            // The endpoint text is passed to JmsEndpoint without trimming.
            aConsumerConfig.setJmsEndpoint(new JmsEndpoint((String) aMap.get("capeconnect.jms.consumer.endpoint")));
        }

        if (aMap.containsKey("capeconnect.jms.consumer.ackmode")) {
            String _propValue = ((String) aMap.get("capeconnect.jms.consumer.ackmode")).trim();
            // Starting from the current mode means text that cannot be read leaves the mode
            // unchanged. The names are matched case-insensitively.
            int _intValue = aConsumerConfig.getAcknowledgementMode();
            if (_propValue.equalsIgnoreCase("AUTO_ACKNOWLEDGE")) {
                _intValue = Session.AUTO_ACKNOWLEDGE;
            }
            else if (_propValue.equalsIgnoreCase("CLIENT_ACKNOWLEDGE")) {
                _intValue = Session.CLIENT_ACKNOWLEDGE;
            }
            else if (_propValue.equalsIgnoreCase("DUPS_OK_ACKNOWLEDGE")) {
                _intValue = Session.DUPS_OK_ACKNOWLEDGE;
            }
            else {
                try {
                    // Any integer is accepted with no range check. For example, "2" gives the same
                    // result as CLIENT_ACKNOWLEDGE.
                    _intValue = Integer.parseInt(_propValue);
                }
                catch (NumberFormatException e) {
                    logger.warning(resources.msg("jmsconfigreader.warn.invalid.ackmode", _propValue));
                }
            }
            // The mode is set even when it is unchanged.
            aConsumerConfig.setAcknowledgementMode(_intValue);
        }

        if (aMap.containsKey("capeconnect.jms.consumer.selector")) {
            String _propValue = ((String) aMap.get("capeconnect.jms.consumer.selector")).trim();
            aConsumerConfig.setMessageSelectorString(_propValue);
        }

        if (aMap.containsKey("capeconnect.jms.consumer.timeoutMillis")) {
            String _propValue = ((String) aMap.get("capeconnect.jms.consumer.timeoutMillis")).trim();
            try {
                aConsumerConfig.setReceiveTimeoutMillis(Long.parseLong(_propValue));
            }
            catch (NumberFormatException e) {
                logger.warning(resources.msg("jmsconfigreader.warn.invalid.timeoutMillis", _propValue));
            }
        }

        if (aMap.containsKey("capeconnect.jms.consumer.durableSubscr")) {
            String _propValue = ((String) aMap.get("capeconnect.jms.consumer.durableSubscr")).trim();
            aConsumerConfig.setDurableSubscriptionName(_propValue);
        }

    }

    /**
     * Fill a JMS producer config data object from the JMS
     * related configuration parameters
     *
     * @param aMap Map holding JMS property name value pairs.
     * @param aProducerConfig JMS producer configuration.
     */
    private void readInto(Map aMap, JmsProducerConfig aProducerConfig) {

        if (aMap.containsKey("capeconnect.jms.producer.deliverymode")) {
            String _propValue = ((String) aMap.get("capeconnect.jms.producer.deliverymode")).trim();
            // This works the same way as the ack mode: an unreadable value keeps the current
            // delivery mode. "2" is equivalent to PERSISTENT and "1" to NON_PERSISTENT.
            int _intValue = aProducerConfig.getDeliveryMode();
            if (_propValue.equalsIgnoreCase("PERSISTENT")) {
                _intValue = DeliveryMode.PERSISTENT;
            }
            else if (_propValue.equalsIgnoreCase("NON_PERSISTENT")) {
                _intValue = DeliveryMode.NON_PERSISTENT;
            }
            else {
                try {
                    _intValue = Integer.parseInt(_propValue);
                }
                catch (NumberFormatException e) {
                    logger.warning(resources.msg("jmsconfigreader.warn.invalid.deliverymode", _propValue));
                }
            }
            aProducerConfig.setDeliveryMode(_intValue);
        }

        if (aMap.containsKey("capeconnect.jms.producer.priority")) {
            String _propValue = ((String) aMap.get("capeconnect.jms.producer.priority")).trim();
            try {
                // No range check is done here. Any parsable int is stored.
                aProducerConfig.setPriority(Integer.parseInt(_propValue));
            }
            catch (Exception e) {
                logger.warning(resources.msg("jmsconfigreader.warn.invalid.priority", _propValue));
            }
        }

        if (aMap.containsKey("capeconnect.jms.producer.ttlMillis")) {
            String _propValue = ((String) aMap.get("capeconnect.jms.producer.ttlMillis")).trim();
            try {
                aProducerConfig.setTimeToLiveMillis(Long.parseLong(_propValue));
            }
            catch (NumberFormatException e) {
                logger.warning(resources.msg("jmsconfigreader.warn.invalid.ttlMillis", _propValue));
            }
        }

        Properties _customProducerProperties = null;
        // This is 32, the length of the prefix. For example,
        // "capeconnect.jms.producer.custom.TRADEDESK" is stored as "TRADEDESK".
        int _offset = "capeconnect.jms.producer.custom.".length();
        Iterator i = aMap.entrySet().iterator();
        while(i.hasNext()) {
            Map.Entry _me = (Map.Entry) i.next();
            String _name = (String) _me.getKey();
            if (_name != null && _name.startsWith("capeconnect.jms.producer.custom.")) {
                if (_customProducerProperties == null) {
                    // Cheap, lazy instantiation
                    _customProducerProperties = new Properties();
                }
                // A key equal to the bare prefix produces a property with an empty name.
                _customProducerProperties.setProperty(_name.substring(_offset),(String) _me.getValue());
            }
        }

        // Null when no custom keys exist. It replaces any custom properties set earlier.
        aProducerConfig.setCustomMessageProperties(_customProducerProperties);
    }

}
