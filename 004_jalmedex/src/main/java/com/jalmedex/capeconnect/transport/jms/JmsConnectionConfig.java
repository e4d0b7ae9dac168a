/*
 * Holds the settings for opening a JMS connection: JNDI environment properties, the JNDI names
 * under which the topic and queue connection factories are looked up, a client ID, credentials, a
 * reconnection polling interval and a pool size. Each field starts with a default and has a plain
 * getter and setter, and no setter checks its value. equals and hashCode compare the configuration
 * by value, so two separately built configs with the same settings can be matched or used as the
 * same map key.
 */
package com.jalmedex.capeconnect.transport.jms;

import java.util.Properties;

public class JmsConnectionConfig {
  /**
   * Stays null until setJndiProperties is called; equals and hashCode both handle the null case.
   */
  private Properties jndiProperties = null;
  private String topicConnectionFactoryJndiName = "TopicConnectionFactory";
  private String queueConnectionFactoryJndiName = "QueueConnectionFactory";
  private String clientID = null;
  private String userName = null;
  private String password = null;
  /**
   * 15 * 1000 gives 15000 ms, so the default reconnection poll is every 15 seconds.
   */
  private long reconnectionPollingMillis = 15 * 1000;
  /**
   * Defaults to 3; setConnectionPoolSize accepts any int, including zero or negative values.
   */
  private int connectionPoolSize = 3;
  public JmsConnectionConfig() {
  }

  public Properties getJndiProperties() {
    return jndiProperties;
  }

  /**
   * Keeps the caller's Properties reference, so later changes made through that reference also
   * change this config's equals and hashCode results.
   */
  public void setJndiProperties(Properties aProperties) {
    jndiProperties = aProperties;
  }

  public String getQueueConnectionFactoryJndiName() {
    return queueConnectionFactoryJndiName;
  }

  public void setQueueConnectionFactoryJndiName(String aName) {
    queueConnectionFactoryJndiName = aName;
  }

  public String getTopicConnectionFactoryJndiName() {
    return topicConnectionFactoryJndiName;
  }

  public void setTopicConnectionFactoryJndiName(String aName) {
    topicConnectionFactoryJndiName = aName;
  }

  public String getClientID() {
    return clientID;
  }

  public void setClientID(String aClientID) {
    clientID = aClientID;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String aName) {
    userName = aName;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String aPassword) {
    password = aPassword;
  }

  public long getReconnectionPollingMillis() {
    return reconnectionPollingMillis;
  }

  public void setReconnectionPollingMillis(long aReconnectionPollingMillis) {
    reconnectionPollingMillis = aReconnectionPollingMillis;
  }

  public int getConnectionPoolSize() {
    return connectionPoolSize;
  }

  public void setConnectionPoolSize(int aConnectionPoolSize) {
    connectionPoolSize = aConnectionPoolSize;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // instanceof is false for null, so equals(null) returns false; subclass instances pass this
    // check.
    if (!(o instanceof JmsConnectionConfig)) return false;

    final JmsConnectionConfig _jmsConnectionConfig = (JmsConnectionConfig) o;

    // The primitive fields are compared first because that is cheap; the object comparisons that
    // follow are null-safe.
    if (connectionPoolSize != _jmsConnectionConfig.connectionPoolSize) return false;
    if (reconnectionPollingMillis != _jmsConnectionConfig.reconnectionPollingMillis) return false;
    // Two null values count as equal, and null against non-null counts as unequal; the same
    // pattern repeats for each String field below.
    if (jndiProperties != null ?
        !jndiProperties.equals(_jmsConnectionConfig.jndiProperties) :
        _jmsConnectionConfig.jndiProperties != null) return false;
    if (password != null ?
        !password.equals(_jmsConnectionConfig.password) :
        _jmsConnectionConfig.password != null) return false;
    if (queueConnectionFactoryJndiName != null ?
        !queueConnectionFactoryJndiName.equals(_jmsConnectionConfig.queueConnectionFactoryJndiName) :
        _jmsConnectionConfig.queueConnectionFactoryJndiName != null) return false;
    if (topicConnectionFactoryJndiName != null ?
        !topicConnectionFactoryJndiName.equals(_jmsConnectionConfig.topicConnectionFactoryJndiName) :
        _jmsConnectionConfig.topicConnectionFactoryJndiName != null) return false;
    if (userName != null ?
        !userName.equals(_jmsConnectionConfig.userName) :
        _jmsConnectionConfig.userName != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int _result;
    // Builds the hash with a multiply-by-29 chain, where a null field adds 0; the fields feeding
    // it match those checked in equals, so equal configs hash the same.
    _result = (jndiProperties != null ? jndiProperties.hashCode() : 0);
    _result = 29 * _result + (topicConnectionFactoryJndiName != null ? topicConnectionFactoryJndiName.hashCode() : 0);
    _result = 29 * _result + (queueConnectionFactoryJndiName != null ? queueConnectionFactoryJndiName.hashCode() : 0);
    _result = 29 * _result + (userName != null ? userName.hashCode() : 0);
    _result = 29 * _result + (password != null ? password.hashCode() : 0);
    // Folds the 64-bit long into an int by XORing its high and low halves; for the default 15000
    // the high half is 0, so it adds 15000.
    _result = 29 * _result + (int) (reconnectionPollingMillis ^ (reconnectionPollingMillis >>> 32));
    _result = 29 * _result + connectionPoolSize;
    return _result;
  }

}
