/*
 * String constants for the standard JMS header field names and the JMSXGroupID and JMSXUserID
 * properties; each value is spelled exactly as its constant name.
 */
package com.jalmedex.capeconnect.transport.jms.common;

public interface JmsConstants
{
	public static final String JMSCorrelationID="JMSCorrelationID";
	public static final String JMSDeliveryMode="JMSDeliveryMode";
	public static final String JMSDestination="JMSDestination";
	public static final String JMSExpiration="JMSExpiration";
	public static final String JMSMessageID="JMSMessageID";
	public static final String JMSPriority="JMSPriority";
	public static final String JMSRedelivered="JMSRedelivered";
	public static final String JMSReplyTo="JMSReplyTo";
	public static final String JMSTimestamp="JMSTimestamp";
	public static final String JMSType="JMSType";
	public static final String JMSXGroupID="JMSXGroupID";
	public static final String JMSXUserID="JMSXUserID";
}
