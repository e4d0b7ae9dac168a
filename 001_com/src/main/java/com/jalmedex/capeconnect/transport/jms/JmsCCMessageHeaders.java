package com.jalmedex.capeconnect.transport.jms;

import com.jalmedex.capeconnect.message.CCMessageHeaders;
import com.jalmedex.capeconnect.message.impl.CCMessageHeadersImpl;
import com.jalmedex.capeconnect.transport.jms.common.JmsUtil;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.collections.CompositeIterator;
import com.jalmedex.utils.collections.EnumerationIterator;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * An implementation for CC which is backed by a JMS message
 * <br>The caller constructs an instance of this class, passing the constructor the
 * underlying JMS message to be used.
 * <br>Use method getUnderlyingJmsMessage() to obtain the wrapped JMS message.
 *
 * Reading JMS headers or properties may result in JmsExceptions being thrown which are not reported back to the caller.
 */
public class JmsCCMessageHeaders extends CCMessageHeadersImpl {

	private static final Logger logger = LogControl.getLogger(JmsCCMessageHeaders.class);
	private static final I18NHelper resources = I18NHelper.getInstance(JmsCCMessageHeaders.class);
	/**
	 * Serves both as the getMethod parameter-type list and as the empty invoke argument list, so
	 * only no-argument getters are looked up.
	 */
	private static final Class[] EMPTY_ARGS = new Class[] {};

	/**
	 * The standard headers available on a JMS message
	 */
	private static final List SORTED_HEADER_NAMES = new ArrayList (Arrays.asList(
		new String [] {
            "JMSCorrelationID",
            "JMSDeliveryMode",
            "JMSDestination",
            "JMSExpiration",
            "JMSMessageID",
            "JMSPriority",
            "JMSRedelivered",
            "JMSReplyTo",
            "JMSTimestamp",
            "JMSType"
        }
    ));
	static{
		// isHeader uses binarySearch, which only works on a sorted list, so keep this sort even
		// though the literal above is already in order.
		Collections.sort(SORTED_HEADER_NAMES);
	}

	private JmsMessageBackend backend;

	/**
	 * ctor which wraps a JMS message with a CCMessageHeaders wrapper
	 *
	 * @param aJmsMessage the JMS message to wrap
	 */
	public JmsCCMessageHeaders(Message aJmsMessage) {
		super(new JmsMessageBackend(aJmsMessage));
		// The superclass holds the backend in underlyingImpl; this typed copy lets
		// getUnderlyingJmsMessage reach the wrapped JMS message.
		backend = (JmsMessageBackend)underlyingImpl;
	}

	public Message getUnderlyingJmsMessage(){
		return backend.jmsMessage;
	}

	/**
	 * Copy headers from a CCMessageHeaders into a JMS message
	 *
	 * @param aCCHeaders the headers from which to copy
	 * @param aJmsMessage the JMS message in which to place the copied headers
	 * @throws JMSException if the JMS message is in a state which does not allow
	 * the setting of headers
	 */
	public static void toJms(CCMessageHeaders aCCHeaders, Message aJmsMessage) throws JMSException{
		for(Iterator _i = aCCHeaders.nameIterator(); _i.hasNext();){
			String _name = (String)_i.next();
			// Names containing '-' are skipped and logged at debug level rather than causing a
			// failure.
			if(validJmsPropertyOrHeader(_name)){
				String _value = aCCHeaders.getHeader(_name);
				JmsUtil.setAsHeaderOrProperty(_name,_value,aJmsMessage);
			}else{
				if(logger.isDebugEnabled()){
					logger.debug("Header/property name '" + _name + "' is not valid so not setting in JMS message");
				}
			}
		}
	}

	/**
	 * Return true if the header name can be used with JMS.
	 * <br>Currently this just checks that the header name does not contain the '-' character,
	 * which is not suitable for JMS property names.
	 *
	 * @param name the header name to test
	 * @return true if the header name can be used with JMS
	 */
	private static boolean validJmsPropertyOrHeader(String name){
		// Only '-' is rejected; every other character is passed through to the JMS message.
		return name.indexOf('-') == -1;
	}

	/**
	 * Returns true if the given name corresponds to one of the standard JMS headers
	 *
	 * @param aHeaderName the name to test
	 * @return true if the name corresponds to a JMS header
	 */
	private static boolean isHeader(String aHeaderName){
		return Collections.binarySearch(SORTED_HEADER_NAMES,aHeaderName) >= 0;
	}
	
	/**
	 * Return the value of a JMS header
	 * 
	 * @param aMessage the message to read the header from
	 * @param aHeaderName the name of the header (e.g. JMSType, JMSMessageID)
	 * @return the value of the header, or null if the header has no value
	 */
	private static Object getJmsHeader(Message aMessage, String aHeaderName) throws Exception{
		// The getter is found by prefixing "get", so "JMSPriority" resolves to
		// Message.getJMSPriority(); only names in SORTED_HEADER_NAMES reach here.
		Method _getter = Message.class.getMethod("get" + aHeaderName,EMPTY_ARGS);
		return _getter.invoke(aMessage,EMPTY_ARGS);
	}


	private static class JmsMessageBackend implements CCMessageHeaders.Backend {
		final Message jmsMessage;
		public JmsMessageBackend(Message aMessage){
			jmsMessage = aMessage;
		}
		public String getHeader(String aKey) {
			try{
				if(isHeader(aKey)) {
					Object _jmsHeader = getJmsHeader(jmsMessage,aKey);
					// Primitive headers arrive boxed, so a priority of 4 becomes "4"; a null
					// header stays null.
					return _jmsHeader==null ? null : _jmsHeader.toString();
				}else{
					// Any name that is not a standard header is read as a string property.
					return jmsMessage.getStringProperty(aKey);
				}
			}catch(Exception anException){
				// Reflection and JMS failures are logged and reported as null, so the caller
				// cannot tell an unreadable value from an absent one.
				logger.error("reading header or property : " + aKey, anException);
				return null;
			}
		}

		public Iterator nameIterator() {
			// If the property names cannot be read, this empty iterator keeps the standard header
			// names available.
			Iterator _propsIter = TypeUtils.EMPTY_ITERATOR;
			try{
				_propsIter = new EnumerationIterator(jmsMessage.getPropertyNames());
			}catch(JMSException e){
				logger.error(resources.msg("jmsccheaders.error.propnames",e.getMessage()),e);
			}
			// Standard headers come first, then properties; all ten header names are listed even
			// when unset, and getHeader then returns null for them.
			return new CompositeIterator (SORTED_HEADER_NAMES.iterator(),_propsIter);
		}
	}
}
