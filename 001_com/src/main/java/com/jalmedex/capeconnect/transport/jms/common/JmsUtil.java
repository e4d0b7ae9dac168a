package com.jalmedex.capeconnect.transport.jms.common;

import com.jalmedex.capeconnect.transport.jms.JmsConfig;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.exception.ExceptionUtils;

import java.util.Enumeration;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TextMessage;

/**
 * This class contains all the methods that are common to the implementation of
 * both the JMS server and client implementation.
 */
public class JmsUtil {

  //---------------------------------------------------------------------------
  // Static variables
  //---------------------------------------------------------------------------

  private static final Logger logger = LogControl.getLogger(JmsUtil.class);

  //---------------------------------------------------------------------------
  // Public methods
  //---------------------------------------------------------------------------

  /**
   * Outputs the JMS message in the form
   * "header1=value1\nheader2=value\nheader3=value3" i.e. for logging purposes.
   * 
   * @param aJmsMessage the JMS message
   * 
   * @return string representation of the message
   */
  public static String debug(Message aJmsMessage) {
    // A null message yields the fixed text "(NULL)" rather than an exception, so callers can log
    // any message without a null check.
    if (aJmsMessage == null) {
      return "(NULL)";
    }

    try {
      StringBuffer _sb = new StringBuffer();

      // Message types other than bytes and text (map, object, stream) are reported as "unknown";
      // the headers and properties are still listed.
      String msgType = "unknown";

      if (aJmsMessage instanceof BytesMessage) {
        msgType = "BytesMessage";
      }
      else if (aJmsMessage instanceof TextMessage) {
        msgType = "TextMessage";
      }

      _sb.append("Message type: " + msgType + "\n");
      _sb.append("JMSCorrelationID=").append(aJmsMessage.getJMSCorrelationID()).append('\n');
      _sb.append("JMSDeliveryMode=").append(aJmsMessage.getJMSDeliveryMode()).append('\n');
      _sb.append("JMSDestination=").append(aJmsMessage.getJMSDestination()).append('\n');
      _sb.append("JMSExpiration=").append(aJmsMessage.getJMSExpiration()).append('\n');
      _sb.append("JMSMessageID=").append(aJmsMessage.getJMSMessageID()).append('\n');
      _sb.append("JMSPriority=").append(aJmsMessage.getJMSPriority()).append('\n');
      _sb.append("JMSRedelivered=").append(aJmsMessage.getJMSRedelivered()).append('\n');
      _sb.append("JMSReplyTo=").append(aJmsMessage.getJMSReplyTo()).append('\n');
      _sb.append("JMSTimestamp=").append(aJmsMessage.getJMSTimestamp()).append('\n');
      _sb.append("JMSType=").append(aJmsMessage.getJMSType()).append('\n');

      // Each property value is fetched with getObjectProperty and appended as its string form, so
      // a property of any type can be listed.
      Enumeration _iter = aJmsMessage.getPropertyNames();

      while (_iter.hasMoreElements()) {
        String _prop = (String)_iter.nextElement();

        _sb.append(_prop).append('=').append(aJmsMessage.getObjectProperty(_prop)).append('\n');
      }
      return _sb.toString();
    }
    catch (JMSException e) {
      // A JMSException from any getter becomes the returned stack trace text, so debug() never
      // throws for JMS errors and a partly built header list is dropped.
      return ExceptionUtils.stackTraceToString(e);
    }
  }

  /**
   * Sets application name value in a JMS message property.
   * 
   * @param appName name of the client application creating the request
   * @param aMessage JMS message
   * @param aJmsConfig transport configuration
   * 
   * @throws JMSException if there was an error setting the application name
   */
  public static void setAppName(String appName, Message aMessage, JmsConfig aJmsConfig)
      throws JMSException {
    // aJmsConfig must not be null; a null property name from it skips the set below.
    String _propName = aJmsConfig.getAppNameProperty();

    // The property is written only when both the property name and appName are present; otherwise
    // the message is left unchanged and the skip is only visible in debug logging.
    if ((_propName != null) && (appName != null)) {
      aMessage.setStringProperty(_propName, appName);
    }
    else {
      if (logger.isDebugEnabled()) {
        logger.debug("application name NOT set in JMS message: property=" + _propName + " appName="
            + appName);
      }
    }
  }

  /**
   * Sets the given value against the given name. Note that the name must never
   * contain the "JMS." or "JMSX" prefix. If name is "JMSCorrelationID" or
   * "JMSType" then the corresponding property of <code>aJmsMessage</code>
   * will be set. Otherwise, a normal JMS property is set using the given name.
   * 
   * @param aName the name of the property to set; must not contain the "JMS."
   *          or "JMSX" prefix
   * @param aValue the string value to set
   * @param aJmsMessage the JMS message
   */
  public static void setAsHeaderOrProperty(String aName, String aValue, Message aJmsMessage)
      throws JMSException {

    // These two names go to the header setters even when aValue is null, unlike the property
    // branch below.
    if ("JMSCorrelationID".equals(aName)) {
      aJmsMessage.setJMSCorrelationID(aValue);
    }
    else if ("JMSType".equals(aName)) {
      aJmsMessage.setJMSType(aValue);
    }
    else if ((aName != null) && (aValue != null)) {
      // A null name or null value on a plain property is silently ignored.
      aJmsMessage.setStringProperty(aName, aValue);
    }
  }

  /**
   * Returns the configured target application name, or, if none is
   * configured, the application name value held in the configured JMS message
   * property.
   * 
   * @param aMessage the JMS message
   * @param aJmsConfig transport configuration
   * 
   * @return application name string
   * 
   * @throws JMSException if there was an error retrieving this property
   */
  public static String getAppName(Message aMessage, JmsConfig aJmsConfig) throws JMSException {
    // A configured target name takes precedence over whatever the message carries.
    String _configuredSingleAppName = aJmsConfig.getTargetAppName();

    // If no single app name is specified
    if (StringUtils.isNullOrEmpty(_configuredSingleAppName, true)) {
      String _appNameProperty = aJmsConfig.getAppNameProperty();

      // JMS returns null when the message has no property of this name, so the result can be null.
      return aMessage.getStringProperty(_appNameProperty);
    }
    return _configuredSingleAppName;
  }
}
