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
 *   Implementation of CCMessageHeaders that is backed by a JMS message
 * instance, exposing its JMS headers and properties.
 *
 */
public class JmsCCMessageHeaders extends CCMessageHeadersImpl {

    private static final Logger logger = LogControl.getLogger(JmsCCMessageHeaders.class);
    private static final I18NHelper resources = I18NHelper.getInstance(JmsCCMessageHeaders.class);
    /**
     * A zero-length array. It is used as the parameter types for getMethod and as the argument
     * list for invoke, because the JMS getters take no arguments.
     */
    private static final Class[]  EMPTY_ARGS = new Class[0];

    /**
     * Kept in a mutable ArrayList so the static block can sort it, because isHeader uses binary
     * search. Each entry must match a Message getter name exactly once "get" is prefixed, since
     * getJmsHeader builds the getter name from it.
     */
    private static final List SORTED_HEADER_NAMES = new ArrayList(Arrays.asList(new String[] {
            "JMSCorrelationID",
            "JMSDeliveryMode",
            "JMSDestination",
            "JMSExpiration",
            "JMSMessageID",
            "JMSPriority",
            "JMSRedelivered",
            "JMSReplyTo",
            "JMSTimestamp",
            "JMSType",
            })
    );

    static {
        // Names must be known to be sorted for binary search.
        Collections.sort(SORTED_HEADER_NAMES);
    }

    private JmsMessageBackend backend;

    /**
     *   Create a CCMessageHeaders instance backed by JMS
     * headers/properties
     *
     * @param aJmsMessage JMS source message
     */
    public JmsCCMessageHeaders(Message aJmsMessage) {
        // The cast below relies on the superclass keeping this backend as underlyingImpl. If that
        // changes, the cast fails.
        super(new JmsMessageBackend(aJmsMessage));
        backend = (JmsMessageBackend) underlyingImpl;
    }

    /**
     *   Retrieve the JMS message that this CCMessage was backed by.
     *
     * @return JMS Message
     */
    public Message getUnderlyingJmsMessage() {
        return backend.jmsMessage;
    }

    /**
     *   Copy the headers from a CCMessage to matching properties of the
     * target JMS message.
     *
     * @param aCCHeaders CCMessageHeaders instance providing headers to
     *   write.
     * @param aJmsMessage JMS Message instance to be written to.
     *
     * @exception JMSException
     */
    public static void toJms(CCMessageHeaders aCCHeaders,
                             Message aJmsMessage)
    throws JMSException {
        // Every name the source reports is written, whether it is a JMS header or a property.
        // JmsUtil decides which one applies. A null value is passed on unchanged.
        Iterator _i = aCCHeaders.nameIterator();
        while (_i.hasNext()) {
            String _name = (String) _i.next();
            String _value = aCCHeaders.getHeader(_name);
            JmsUtil.setAsHeaderOrProperty(_name, _value, aJmsMessage);
        }
    }

    /**
     *   Determines if a header name refers to a JMS header.
     *
     * @param aHeaderName header name to check.
     * @return true if the header name is one of the JMS 
     *   headers, otherwise false.
     */
    private static boolean isHeader(String aHeaderName) {
        // The match is case-sensitive and is only correct while the list stays sorted. Only a
        // non-negative index means the name was found.
        return Collections.binarySearch(SORTED_HEADER_NAMES,
                                        aHeaderName) >= 0;
    }

    /**
     *   We use bean-style reflection to retrieve common JMS headers.
     *
     * @param aMessage JMS Message bean
     * @param aHeaderName name of the JMS header to retrieve.
     *
     * @return Object value of the JMS header
     *
     * @throws Exception
     */
    private static Object getJmsHeader(Message aMessage, 
                                       String aHeaderName)
    throws Exception {
        // For example, "JMSReplyTo" becomes getJMSReplyTo. A name with no matching getter throws
        // NoSuchMethodException, which getHeader logs and turns into null.
        Method _getter = Message.class.getMethod(
            new StringBuffer().append("get").append(aHeaderName).toString(),
            EMPTY_ARGS);
        // Primitive headers come back boxed. For example, a priority of 4 is returned as an
        // Integer.
        return _getter.invoke(aMessage, EMPTY_ARGS);
    }

    /**
     *   Backend implementation of CCMessageHeaders using JMS
     * headers and properties.
     *
     */
    private static class JmsMessageBackend
    implements CCMessageHeaders.Backend {

        /**
         * Set once in the constructor and never reassigned.
         */
        final Message jmsMessage;

        // A JMS message to back us.
        public JmsMessageBackend(Message aMessage) {
            jmsMessage = aMessage;    
        }

        /**
         * Retrieve the value of a header or 
         * property from this CCMessage.
         *
         * @param aKey name of the header to retrieve
         * @return String value of the requested header 
         *   or property
         */
        public String getHeader(String aKey) {
            // Any failure is logged and yields null, whether it comes from reflection, a
            // JMSException or a bad property type. Callers therefore cannot tell an unreadable
            // value from an absent one.
            try {
                if (isHeader(aKey)) {
                    Object _jmsHeader = getJmsHeader(jmsMessage, aKey);
                    // Boxed numbers and booleans become their decimal or "true"/"false" text.
                    // Destinations become whatever their toString gives.
                    return (_jmsHeader == null) ? null : _jmsHeader.toString();
                }
                // Return a property
                return jmsMessage.getStringProperty(aKey);
            }
            catch (Exception anException) {
                logger.error(new StringBuffer()
                    .append("reading header or property : ")
                    .append(aKey)
                    .toString(),
                    anException);
            }
            return null;
        }


        /**
         *   Obtain an Iterator for the names of all headers and properties in this
         * instance of CCMessageHeaders.
         *
         * @return Iterator of CCMessageHeaders names.
         */
        public Iterator nameIterator() {
             // Aggregate all JMS properties and make it look like
             // we don't know the difference between these and
             // headers.
            Iterator _propsIter = TypeUtils.EMPTY_ITERATOR;
            try {
                // If the property names cannot be read, the empty iterator is kept. The header
                // names are then still listed.
                _propsIter = new EnumerationIterator(
                    jmsMessage.getPropertyNames());
            }
            catch (JMSException e) {
                // No properties? Log it and make it invisible
                logger.error(resources.msg("jmsccheaders.error.propnames",
                                           e.getMessage()), 
                             e);
            }

            // All ten header names always come first, even if they are unset on the message.
            // Property names follow in the order the provider enumerates them.
            return  new CompositeIterator(SORTED_HEADER_NAMES.iterator(), 
                                          _propsIter);
        }
    }
}
