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
 * Write a JMS adapter configuration from a JmsConfig object
 * into a Map.
 * <p>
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
 * <br>
 * </p>
 * <p>
 * <b>JMS Consumer Options</b>
 * <br>
 * capeconnect.jms.consumer.endpoint : destination queue or topic name
 * <br>
 * capeconnect.jms.consumer.ackmode : acknowledgement model of the
 * session created for this application, written as an integer value.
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
 * JMS messages, written as an integer value.
 * <br>
 * capeconnect.jms.producer.priority : JMS message priority specified 
 * as a decimal number.
 * <br>
 * capeconnect.jms.producer.ttlMillis : number of milliseconds for which JMS
 * messages are valid.
 * <br>
 * capeconnect.jms.producer.custom.&lt;property&gt; : one or more custom JMS
 * message properties added to sent messages, written with a prefix of
 * &quot;capeconnect.jms.producer.custom.&quot;.
 * <br>
 * </p>
 * 
 */
public class JmsConfigWriter {

    private static final Logger logger = LogControl.getLogger(JmsConfigWriter.class);
    private static final I18NHelper resources = I18NHelper.getInstance(JmsConfigWriter.class);

    /**
     * Create a writer for JMS configuration data.
     */
    public JmsConfigWriter() {
    }

    /**
     * Write the JMS adapter configuration data object into a
     * configuration Map.
     *
     * @param aMap Map instance to write the JMS
     *   configuration into.
     * @param aJmsConfig JMS configuration data object.
     */
    public void writeInto(Map aMap, JmsConfig aJmsConfig) {
        // The app name property is always written, even when it is null. The map must therefore
        // accept null values; a Hashtable would throw NullPointerException.
        aMap.put("capeconnect.jms.transport.appname.property", 
                 aJmsConfig.getAppNameProperty());
        // The sub-configurations are null-checked because JmsConfig's fields are protected and may
        // be replaced.
        if (aJmsConfig.getConnectionConfig() != null) {
            writeInto(aMap, aJmsConfig.getConnectionConfig());
        }
        if (aJmsConfig.getConsumerConfig() != null) {
            writeInto(aMap, aJmsConfig.getConsumerConfig());
        }
        if (aJmsConfig.getProducerConfig() != null) {
            writeInto(aMap, aJmsConfig.getProducerConfig());
        }
    }

    /**
     * Write the JMS connection related configuration into
     * the Map as properties.
     *
     * @param aMap Map holding JMS property name value pairs.
     * @param aConnectionConfig JMS connection configuration.
     */
    private void writeInto(Map aMap, JmsConnectionConfig aConnectionConfig) {
        // Write JNDI Properties used to create an InitialContext.
        Properties _jndiProperties = aConnectionConfig.getJndiProperties();
        if (_jndiProperties != null) {
            // propertyNames also includes any defaults of the Properties. JNDI entries are written
            // under their raw names, so the reader's rule for keys outside "capeconnect" picks
            // them back up. A JNDI key starting with "capeconnect" would not round-trip as JNDI.
            Enumeration propertyNames = _jndiProperties.propertyNames();
            while (propertyNames.hasMoreElements()) {
                String name = (String) propertyNames.nextElement();
                aMap.put(name,_jndiProperties.getProperty(name));
            }
        }

        // The factory names are written even when null, unlike username, clientID and password
        // below.
        aMap.put("capeconnect.jms.connection.queueConnectionFactory", 
                 aConnectionConfig.getQueueConnectionFactoryJndiName());

        aMap.put("capeconnect.jms.connection.topicConnectionFactory", 
                 aConnectionConfig.getTopicConnectionFactoryJndiName());

        if (aConnectionConfig.getUserName() != null) {
            aMap.put("capeconnect.jms.connection.username", 
                     aConnectionConfig.getUserName());
        }
    
        if (aConnectionConfig.getClientID() != null) {
            aMap.put("capeconnect.jms.connection.clientID", 
                     aConnectionConfig.getClientID());
        }
    
        // The password is written back as stored, without trimming, which matches how the reader
        // treats it.
        if (aConnectionConfig.getPassword() != null) {
            aMap.put("capeconnect.jms.connection.password", 
                     aConnectionConfig.getPassword());
        }

        // Numbers are written as plain decimal strings, which the reader parses back. For example,
        // a pool size of 5 becomes "5".
        aMap.put("capeconnect.jms.connection.poolsize", 
            Integer.toString(aConnectionConfig.getConnectionPoolSize()));

        aMap.put("capeconnect.jms.connection.pollingMillis", 
                 Long.toString(aConnectionConfig.getReconnectionPollingMillis()));
    }

    /**
     * Write the JMS consumer related configuration as properties
     * into the Map.
     *
     * @param aMap Map to write JMS consumer config into
     * @param aConsumerConfig JMS consumer configuration.
     */
    private void writeInto(Map aMap, JmsConsumerConfig aConsumerConfig) {
    
        if (aConsumerConfig.getJmsEndpoint() != null) {
            // Only the destination name is written. The reader wraps it in a new JmsEndpoint.
            aMap.put("capeconnect.jms.consumer.endpoint", 
                     aConsumerConfig.getJmsEndpoint().getDestinationName());
        }

        int _ackmode = aConsumerConfig.getAcknowledgementMode();
        // Unknown modes are logged but still written unchanged, so they survive a round trip. The
        // reader accepts any integer. The warning reuses the reader's message key.
        switch (_ackmode) {
            case Session.AUTO_ACKNOWLEDGE:
            case Session.CLIENT_ACKNOWLEDGE:
            case Session.DUPS_OK_ACKNOWLEDGE:
                // Legal value, carry on.
                break;
            default:
                // Modes other than these are unsupported
                logger.warning(resources.msg("jmsconfigreader.warn.invalid.ackmode", 
                                             Integer.toString(_ackmode)));
                break;
        }

        // The mode is written as a number, not a name. For example, CLIENT_ACKNOWLEDGE becomes
        // "2", and the reader accepts either form.
        aMap.put("capeconnect.jms.consumer.ackmode",
                 Integer.toString(_ackmode));

        if (aConsumerConfig.getMessageSelectorString() != null) {
            aMap.put("capeconnect.jms.consumer.selector", 
                     aConsumerConfig.getMessageSelectorString());
        }

        String _timeoutStr = Long.toString(aConsumerConfig.getReceiveTimeoutMillis());
        aMap.put("capeconnect.jms.consumer.timeoutMillis", _timeoutStr);
        // Log if wrong format
        try {
            Long.parseLong(_timeoutStr);
        }
        catch (NumberFormatException e) {
            logger.warning(resources.msg("jmsconfigreader.warn.invalid.timeoutMillis", 
                                             _timeoutStr));
        }
        
        if (aConsumerConfig.getDurableSubscriptionName() != null) {
            aMap.put("capeconnect.jms.consumer.durableSubscr", 
                     aConsumerConfig.getDurableSubscriptionName());
        }
    }

    /**
     * Write the JMS producer related configuration as properties
     * into the Map.
     *
     * @param aMap Map to write JMS producer config into
     * @param aProducerConfig JMS producer configuration.
     */
    private void writeInto(Map aMap, JmsProducerConfig aProducerConfig) {

        int _delmode = aProducerConfig.getDeliveryMode();
        // This works the same way as the ack mode: a delivery mode outside PERSISTENT and
        // NON_PERSISTENT is warned about but still written.
        switch (_delmode) {
            case DeliveryMode.PERSISTENT:
            case DeliveryMode.NON_PERSISTENT:
                // valid value, carry on.
                break;
            default:
                // Modes other than these are unsupported
                logger.warning(resources.msg("jmsconfigreader.warn.invalid.deliverymode", 
                                             Integer.toString(_delmode)));
                break;
        }
        // Written as a number. For example, PERSISTENT becomes "2".
        aMap.put("capeconnect.jms.producer.deliverymode",
                 Integer.toString(_delmode));
    
        String _priority = Integer.toString(aProducerConfig.getPriority());
        aMap.put("capeconnect.jms.producer.priority",
                     _priority);
        // Log if wrong format
        try {
            Integer.parseInt(_priority);
        }
        catch (Exception e) {
            logger.warning(resources.msg("jmsconfigreader.warn.invalid.priority", 
                                             _priority));
        }
    
        String _ttl = Long.toString(aProducerConfig.getTimeToLiveMillis());
        aMap.put("capeconnect.jms.producer.ttlMillis", _ttl);
        try {
            Long.parseLong(_ttl);
        }
        catch (NumberFormatException e) {
            logger.warning(resources.msg("jmsconfigreader.warn.invalid.ttlMillis", 
                                             _ttl));
        }

        Properties _customProducerProperties = aProducerConfig.getCustomMessageProperties();
        if (_customProducerProperties != null) {
            // The custom names are written back with the prefix added, so the reader recovers the
            // same names. propertyNames also includes defaults.
            Enumeration propertyNames = _customProducerProperties.propertyNames();
            while (propertyNames.hasMoreElements()) {
                String name = (String) propertyNames.nextElement();
                // Custom properties are stored without the prefix the reader strips
                aMap.put("capeconnect.jms.producer.custom." + name,_customProducerProperties.getProperty(name));
            }
        }
    }
}
