/*
 * Static helpers for reading and writing JMS messages: a text dump of a message's headers and
 * properties, writing and reading the application name, and setting a header or property by name.
 * The class keeps no state apart from its logger. setAppName and getAppName both use the property
 * name returned by JmsConfig.getAppNameProperty, so a name written by one is found by the other.
 * The one exception is when JmsConfig supplies a fixed target app name, which getAppName then
 * returns instead.
 */
package com.jalmedex.capeconnect.transport.jms.common;

import com.jalmedex.capeconnect.transport.jms.JmsConfig;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.exception.ExceptionUtils;

import java.util.Enumeration;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Various utility methods used by both the client and server classes.
 */

public class JmsUtil
{
  //--------------------------------------------------------------------------
  // LOGGER SETUP
  //--------------------------------------------------------------------------

  private final static Logger logger = LogControl.getLogger(JmsUtil.class);

  //--------------------------------------------------------------------------
  // PUBLIC METHODS
  //--------------------------------------------------------------------------

  /**
   * Get a String containing a (very slightly prettied up) dump of the
   * attributes of the passed JmsMessage
   */
  public static String debug(Message aJmsMessage)
  {
    // A null message gives the literal "(NULL)" rather than an exception, so the result can go
    // straight into a log statement.
    if (aJmsMessage==null)
    {
      return "(NULL)";
    }
    
    try
    {
      // Each entry is written as "name=value" plus a newline, for example "JMSPriority=4". A null
      // header such as a missing JMSReplyTo prints as "null".
      StringBuffer _sb = new StringBuffer();

      _sb.append("JMSCorrelationID=")
        .append(aJmsMessage.getJMSCorrelationID())
        .append('\n');
      _sb.append("JMSDeliveryMode=")
        .append(aJmsMessage.getJMSDeliveryMode())
        .append('\n');
      _sb.append("JMSDestination=")
        .append(aJmsMessage.getJMSDestination())
        .append('\n');
      _sb.append("JMSExpiration=")
        .append(aJmsMessage.getJMSExpiration())
        .append('\n');
      _sb.append("JMSMessageID=")
        .append(aJmsMessage.getJMSMessageID())
        .append('\n');
      _sb.append("JMSPriority=")
        .append(aJmsMessage.getJMSPriority())
        .append('\n');
      _sb.append("JMSRedelivered=")
        .append(aJmsMessage.getJMSRedelivered())
        .append('\n');
      _sb.append("JMSReplyTo=")
        .append(aJmsMessage.getJMSReplyTo())
        .append('\n');
      _sb.append("JMSTimestamp=")
        .append(aJmsMessage.getJMSTimestamp())
        .append('\n');
      _sb.append("JMSType=")
        .append(aJmsMessage.getJMSType())
        .append('\n');

      // After the ten fixed headers, every message property is listed in the order
      // getPropertyNames returns them. Each value is printed through its boxed object's toString.
      for (Enumeration _enum = aJmsMessage.getPropertyNames()
           ;_enum.hasMoreElements()
           ;)
      {
        String _prop = (String)_enum.nextElement();
        _sb.append(_prop)
          .append('=')
          .append(aJmsMessage.getObjectProperty(_prop))
          .append('\n');
      }

      return _sb.toString();
    }
    catch (JMSException e)
    {
      // If any getter throws, the partial dump is dropped and the exception's stack trace is
      // returned instead, so callers always get a String.
      return ExceptionUtils.stackTraceToString(e);
    }
  }

  /**
   * Set the appname property in an outgoing jms message.
   */
  public static void setAppName(String appName, Message aMessage, JmsConfig aJmsConfig)
    throws JMSException
  {
    String _propName = aJmsConfig.getAppNameProperty();

    // Both the configured property name and the app name must be non-null. If either is null the
    // message is left untouched, and this is only logged at debug level; nothing is thrown.
    if ((_propName!=null) && (appName != null))
    {
      aMessage.setStringProperty(_propName,appName);
    }
    else
    {
      if (logger.isDebugEnabled())
      {
        logger.debug("application name NOT set in JMS message: property="
          +_propName+" appName="+appName);
      }
    }
  }

  /**
   * Set the named header or property on a JmsMessage to the given value.
   */
  public static void setAsHeaderOrProperty(String aName, String aValue, Message aJmsMessage)
    throws JMSException
  {
    // These two names go to the header setters and are passed aValue without a null check. Any
    // other name becomes a string property only when both name and value are non-null, otherwise
    // the call does nothing. A null aName fails both equals tests and is then skipped.
    if ("JMSCorrelationID".equals(aName))
    {
      aJmsMessage.setJMSCorrelationID(aValue);
    }
    else if ("JMSType".equals(aName))
    {
      aJmsMessage.setJMSType(aValue);
    }
    else if ((aName != null) && (aValue != null))
    {
      aJmsMessage.setStringProperty(aName, aValue);
    }
  }

  /**
   * Gets the application name for the passed JmsMessage: the configured
   * single target app name if set, otherwise the app name property.
   */
  public static String getAppName(Message aMessage, JmsConfig aJmsConfig)
    throws JMSException
  {
    String _configuredSingleAppName = aJmsConfig.getTargetAppName();
    
    // A configured target name takes precedence over the message. For example, a target of
    // "billing" is returned whatever the message carries. With no target and a property name of
    // "appname", the message's "appname" string property is returned, or null if the message lacks
    // it.
    if (StringUtils.isNullOrEmpty(_configuredSingleAppName, true))    
    {
      String _appNameProperty = aJmsConfig.getAppNameProperty();

      return aMessage.getStringProperty(_appNameProperty);
    }
    else
    {
      return _configuredSingleAppName;
    }
  }
}
