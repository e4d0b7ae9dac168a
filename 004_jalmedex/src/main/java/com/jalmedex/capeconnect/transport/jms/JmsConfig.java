package com.jalmedex.capeconnect.transport.jms;

/**
 *  JMS adapter configuration data object
 * 
 */
public class JmsConfig {

    /**
     * The sub-configurations are created eagerly. The fields are protected, so a subclass may
     * still replace them, which is why the writer null-checks them.
     */
    protected JmsConnectionConfig  jmsConnectionConfig = new JmsConnectionConfig();
    protected JmsConsumerConfig    jmsConsumerConfig   = new JmsConsumerConfig();
    protected JmsProducerConfig    jmsProducerConfig   = new JmsProducerConfig();
    /**
     * This default is the JMS-defined group ID property. The reader overrides it when the map
     * holds capeconnect.jms.transport.appname.property.
     */
    private   String               appNameProperty    = "JMSXGroupID";


    public JmsConnectionConfig getConnectionConfig() {
        return jmsConnectionConfig;
    }

    public JmsConsumerConfig getConsumerConfig() {
        return jmsConsumerConfig;
    }

    public JmsProducerConfig getProducerConfig() {
        return jmsProducerConfig;
    }

    /**
     * Retrieve the JMS property name used to carry application names in
     * the JMS message header.
     *
     * @return JMS property name holding application names.
     */
    public String   getAppNameProperty() {
        return appNameProperty;
    }

    /**
     * Specify the JMS property name to use to carry application names 
     * in the JMS message header.
     *
     * @param aAppNameProperty JMS property name.
     */
    public void setAppNameProperty(String aAppNameProperty) {
        appNameProperty = aAppNameProperty;
    }

    /**
     * Short description of the JMS config
     *
     */
    public String getShortDesc() {
        // Both parts are printed through toString, so a missing endpoint or missing JNDI
        // properties appears as "null".
        StringBuffer _result = new StringBuffer();
        _result.append(getClass().getName()).append('[');
        _result.append(getConsumerConfig().getJmsEndpoint()).append(',');
        _result.append(getConnectionConfig().getJndiProperties()).append(']');
        return _result.toString();
    }

    /**
     * Application name of the adapter, (null to
     * use the default).
     *
     * @return default application name of the adapter.
     */
    public String getTargetAppName() {
        // Use the default application name 
        return null;
    }

}
