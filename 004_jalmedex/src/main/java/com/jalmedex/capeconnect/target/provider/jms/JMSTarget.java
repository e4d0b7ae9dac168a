/*
 * Sends and receives text, XML and byte payloads through one JMS queue or topic, which is resolved
 * once when the object is built. Every put method goes through putMessage. It borrows a pooled
 * session, builds a text or bytes message, applies string properties, sends it and returns the
 * message ID. Every get method goes through getMessagePayload. It borrows a session, opens a
 * consumer on the same destination, and loops in receive until a message with the expected
 * correlation ID arrives or the timeout runs out. XML travels as text: elements are serialized
 * before sending and parsed after receiving.
 */
package com.jalmedex.capeconnect.target.provider.jms;

import com.jalmedex.capeconnect.transport.jms.JmsEndpoint;
import com.jalmedex.capeconnect.transport.jms.common.JmsSessionPool;
import com.jalmedex.capeconnect.transport.jms.common.JmsUtil;
import com.jalmedex.capeconnect.transport.jms.common.SessionWithConsumer;
import com.jalmedex.capeconnect.transport.jms.common.SessionWrapper;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.assertion.Assert;
import com.jalmedex.xml.utils.DOMUtils;
import com.jalmedex.xml.writer.Dom2Writer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.TextMessage;
import javax.naming.NamingException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * All fields are final and set in the constructor, and each put or get reserves its own session
 * from the pool for the length of that call.
 */
public class JMSTarget implements IMessagingTarget
{

    private static final Logger logger = LogControl.getLogger(JMSTarget.class);
    private static final I18NHelper resources = I18NHelper.getInstance(JMSTarget.class);
    
    private final JmsSessionPool jmsSessionPool;

    private final JmsEndpoint jmsEndpoint;

    /**
     * When true, receive acknowledges every message it takes off the consumer itself, including
     * messages it then discards because their correlation ID does not match.
     */
    private final boolean clientAcknowledge;

    /**
     * Shared by sends and receives; because it is looked up in the constructor, a naming failure
     * for the endpoint itself shows up when the object is built, not on each call.
     */
    private final Destination destination;

    // --- Ctor ---

    public JMSTarget(JmsSessionPool aJmsSessionPool, JmsEndpoint aJmsEndpoint,
                     boolean isClientAcknowledge) throws NamingException
    {
        this.jmsSessionPool = aJmsSessionPool;
        this.jmsEndpoint = aJmsEndpoint;
        this.clientAcknowledge = isClientAcknowledge;
        // Must come after the field assignments, since the lookup uses both jmsSessionPool and
        // jmsEndpoint.
        destination = jmsSessionPool.lookupDestination(jmsEndpoint);
    }

    // --- Public Methods ---

    public String putTextMessage(String aContent, Map aProps) 
      throws JMSException, NamingException, RemoteException
    {
        // Passing null for the bytes payload satisfies the exactly-one-payload precondition in
        // putMessage.
        return putMessage(aContent, null, aProps);
    }

    public String getTextMessage(String aCorrelationId, long aTimeoutMillis) 
      throws JMSException, RemoteException, NamingException
    {
        Object _payload = getMessagePayload(aCorrelationId, aTimeoutMillis);
        // A null payload means no message arrived in time and passes through as null; a bytes
        // message yields a byte[] and is rejected here with the endpoint and the actual class in
        // the message.
        if (_payload != null && !(_payload instanceof String))
        {
            throw new RemoteException(
                          resources.msg("jmstarget.error.expected.textmessage",
                                        jmsEndpoint.toString(), 
                                        _payload.getClass()));

        }
        return (String)_payload;
    }

    public String putXmlMessage(Element aXmlContent, Map aProps) 
    throws JMSException, NamingException, RemoteException
    {
        // A serialization failure surfaces as a RemoteException before any session is reserved.
        String str = elementToString(aXmlContent);
        return putTextMessage(str, aProps); 
    }

    public Element getXmlMessage(String aCorrelationId, long aTimeoutMillis) 
      throws JMSException, RemoteException, NamingException
    {
        String _payload = getTextMessage(aCorrelationId, aTimeoutMillis);
        // A timeout gives a null string, which string2element turns into a null element.
        return string2element(_payload);
    }

    public String putBytesMessage(byte[] aByteArray, Map aProps) 
      throws JMSException, NamingException, RemoteException
    {
        return putMessage(null, aByteArray, aProps);
    }

    public byte[] getBytesMessage(String aCorrelationId, long aTimeoutMillis) 
      throws JMSException, RemoteException, NamingException
    {
        Object _payload = getMessagePayload(aCorrelationId, aTimeoutMillis);
        // Mirrors getTextMessage: null still means timeout, while a text message yields a String
        // and is rejected.
        if (_payload != null && !(_payload instanceof byte[]))
        {
            throw new RemoteException(
                          resources.msg("jmstarget.error.expected.bytemessage",
                                        jmsEndpoint.toString(), 
                                        _payload.getClass()));

        }
        return (byte[])_payload;
    }

    // --- Protected/Private Methods ---

    /** Puts content, which may be a string or a byte[], with the supplied
     * properties onto the JMS queue/topic that corresponds to the endpoint.
     */
    protected String putMessage(String aStringPayload, byte[] aBytesPayload,
                                Map aProperties) throws JMSException, NamingException
    {
        if (logger.isDebugEnabled())
        {
            logger.debug(new StringBuffer().append(jmsEndpoint).append(" putMessage")
                    .append(aStringPayload)
                    .append("\n").append(aBytesPayload)
                    .append("\n").append(aProperties).toString());
        }
        
        // Exclusive or: exactly one of the two payloads must be non-null, so passing both or
        // neither fails the precondition.
        Assert.PreCondition(aStringPayload != null ^ aBytesPayload != null);
        try
        {
            // Stays false unless building, sending and reading the ID all succeed, so any
            // exception hands the session back flagged as not good.
            boolean session_is_good = false;
            // The same isTypeQueue value is passed again when returning the session, so reserve
            // and return address the same side of the pool.
            SessionWrapper sw = jmsSessionPool.reserveSession(jmsEndpoint.isTypeQueue());
            try
            {
                Message msg = null;
                if (aStringPayload != null)
                {
                    msg = sw.getSession().createTextMessage(aStringPayload);
                }
                else
                {
                    // A bytes message is created empty and then filled with the whole array.
                    msg = sw.getSession().createBytesMessage();
                    ((BytesMessage)msg).writeBytes(aBytesPayload);
                }
                // Properties are applied before sending, so a failed JMSReplyTo lookup throws
                // NamingException and nothing is sent.
                setProperties(msg, aProperties);
                sw.sendTo(msg, destination);
                // Read after sendTo because the JMS provider assigns the message ID during send.
                String result = msg.getJMSMessageID();
                session_is_good = true;
                return result;
            }
            finally 
            {
                jmsSessionPool.returnSession(jmsEndpoint.isTypeQueue(), sw, session_is_good);
            }
        }
        catch(NamingException aNamingExc)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug(new StringBuffer().append(jmsEndpoint).append(" putMessage").toString(), 
                             aNamingExc);
            }
            throw aNamingExc;
        }
        catch (JMSException aJmsExc)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug(new StringBuffer().append(jmsEndpoint).append(" putMessage").toString(), 
                             aJmsExc);
            }
            throw aJmsExc;
        }
    }

    /** Adds the specified properties to the message */
    protected void setProperties(Message aMessage, Map aProperties)
        throws JMSException, NamingException
    {
        // A null map simply adds nothing.
        if (aProperties != null)
        {
            for (Iterator i = aProperties.entrySet().iterator(); i.hasNext(); )
            {
                Map.Entry me = (Map.Entry)i.next();

                String key = null;
                String value = null;

                // A non-string key or value makes the cast fail; that entry is logged as a warning
                // and skipped while later entries are still applied. A null value casts without
                // error and is passed on as null.
                try
                {
                    key = (String)me.getKey();
                    value = (String)me.getValue();
                }
                catch (Exception iaex)
                {
                    // can only handle name/value pairs of strings
                    logger.warning(resources.msg("jmstarget.warn.nonstring.property",
                                                me.getKey(), me.getValue()));
                    continue;
                }

                // The JMSReplyTo value is an endpoint string, resolved through the pool into a
                // Destination. Every other key is handed to JmsUtil.setAsHeaderOrProperty along
                // with the message.
                if ("JMSReplyTo".equals(key))
                {
                    Destination replyTo = jmsSessionPool.lookupDestination(new JmsEndpoint(value));

                    aMessage.setJMSReplyTo(replyTo);
                }
                else
                {
                    JmsUtil.setAsHeaderOrProperty(key, value, aMessage);
                }
            }
        }
    }

    protected String elementToString(Element aXmlContent) 
        throws RemoteException
    {
        // Serializes the element into an in-memory StringWriter; a TransformerException from the
        // writer is rewrapped as a RemoteException that keeps the original cause.
        Dom2Writer writer = new Dom2Writer();
        StringWriter strWriter = new StringWriter();
        try
        {
            writer.print(aXmlContent, strWriter);
        }
        catch(TransformerException transExc)
        {
            throw new RemoteException(
                                      resources.msg("jmstarget.error.writing_document",
                                                    transExc.getLocalizedMessage()), 
                                      transExc);
        }
        return strWriter.toString();
    }
                

    protected Element string2element(String aString) throws RemoteException
    {
        // Null in gives null out, which is how a timed-out getXmlMessage ends up returning null.
        if (aString == null)
            return null;

        // The leased builder is released in the finally block, so it goes back to DOMUtils whether
        // parsing succeeds or throws.
        DocumentBuilder docBuilder = DOMUtils.leaseDocumentBuilder();
        Document doc = null;
        try
        {
            InputSource _is = new InputSource(new StringReader(aString));
            doc = docBuilder.parse(_is);
        }
        catch(SAXException saxExc)
        {
            throw new RemoteException(
                                      resources.msg("jmstarget.error.parsing_document",
                                                    saxExc.getLocalizedMessage()), 
                                      saxExc);
        }
        catch(IOException ioExc)
        {
            throw new RemoteException(
                                      resources.msg("jmstarget.error.reading_document",
                                                    ioExc.getLocalizedMessage()), 
                                      ioExc);
        }
        finally
        {
            DOMUtils.releaseDocumentBuilder( docBuilder );
        }
        // doc cannot be null here, because parse either returned a document or one of the catches
        // threw.
        return doc.getDocumentElement();
    }

    /**
     * Returns the String contents of a JMS text message (or the byte[]  
     * contents of a JMS byte message) once it arrives. Returns null 
     * if no message arrives within the timeout period.
     *
     * Note that if aCorrelationId is null, this method will return the 
     * results of a receive with a null Java string identifying the
     * correlation id.
     */
    protected Object getMessagePayload(String aCorrelationId, long aTimeoutMillis)
      throws JMSException, RemoteException, NamingException
    {
        if (logger.isDebugEnabled())
        {
            logger.debug(new StringBuffer().append(jmsEndpoint).append(" getMessagePayload(")
                    .append(aCorrelationId)
                    .append(", ")
                    .append(aTimeoutMillis)
                    .append(")").toString());
        }
        try
        {
            boolean sessionIsGood = false;
            SessionWrapper sw = jmsSessionPool.reserveSession(jmsEndpoint.isTypeQueue());
            // Stays null if the SessionWithConsumer constructor throws; the finally block then
            // returns the bare session straight to the pool.
            SessionWithConsumer sc = null;
            try
            {
                sc = new SessionWithConsumer(sw, destination);
                Message _msg = receive(sc.getMessageConsumer(), aCorrelationId, aTimeoutMillis);
                // Runs inside the try, so the RemoteException for an unexpected message type also
                // returns the session flagged as not good.
                Object _result = extractPayload(_msg);
                sessionIsGood = true;
                return _result;
            }
            finally
            {
                if (sc != null)
                {
                    // Once the consumer exists, disposing it and returning the session are done
                    // together through the wrapper.
                    sc.disposeConsumerAndReturnSession(jmsSessionPool, sessionIsGood);
                }
                else
                {
                    jmsSessionPool.returnSession(jmsEndpoint.isTypeQueue(), sw, sessionIsGood);
                }
            }
        }
        catch (JMSException aJMSException)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug(new StringBuffer().append(jmsEndpoint).append(" getMessagePayload").toString(),
                             aJMSException);
            }
            throw aJMSException;
        }
        catch (NamingException aNamingExc)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug(new StringBuffer().append(jmsEndpoint).append(" getMessagePayload").toString(),
                             aNamingExc);
            }
            throw aNamingExc;
        }
        catch (RemoteException aRemoteException)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug(new StringBuffer().append(jmsEndpoint).append(" getMessagePayload").toString(),
                             aRemoteException);
            }
            throw aRemoteException;
        }
    }

    /** Extracts either a String or a byte[] from the JMS Message. If
     * the Message doesn't contain either, an exception is thrown.
     */
    protected Object extractPayload(Message aMessage) 
        throws JMSException, RemoteException
    {
        // A null message is how receive reports a timeout, and it propagates to callers as a null
        // payload.
        if (aMessage == null)
        {
            return null;
        }
        if (aMessage instanceof TextMessage)
        {
            return ((TextMessage)aMessage).getText();
        }
        if (aMessage instanceof BytesMessage)
        {
            BytesMessage _bytesMessage = (BytesMessage)aMessage;
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Reads the body in 4096-byte chunks until readBytes returns -1; for example, a
            // 10000-byte body is read as 4096, 4096 and 1808 bytes, then -1 ends the loop with a
            // 10000-byte array.
            byte[] buf = new byte[4096];
            while (true)
            {
                int length = _bytesMessage.readBytes(buf);
                if (length < 0)
                {
                    break;
                }
                outputStream.write(buf, 0, length);
            }
            return outputStream.toByteArray();
        }
        // Any other message type, such as a map or object message, is rejected with the endpoint
        // and the message in the error text.
        throw new RemoteException(
                                  resources.msg("jmstarget.error.unexpected.messagetype",
                                                jmsEndpoint.toString(),
                                                aMessage));
    }


    protected Message receive(MessageConsumer aMessageConsumer, String aCorrelationId,
                              long aTimeoutMillis) throws JMSException
    {
        Message _result = null;
        // Captured once, so every retry after a mismatched message shares one overall deadline.
        long _initialTime = System.currentTimeMillis();
        for (;;)
        {
            // Remember the actual receive timeout can vary across an invocation here
            // to improve wait resolution.
            long _residualTimeout = getAdjustedTimeout(_initialTime, aTimeoutMillis);
            // When aTimeoutMillis is zero or negative, the residual timeout is 0, which JMS treats
            // as waiting with no time limit.
            _result = aMessageConsumer.receive(_residualTimeout);
            // if client ackknowledge is used then we must acknowledge the msg
            if (_result != null && clientAcknowledge)
                _result.acknowledge();
            // if the correlation id is satisfied or no more waiting is required then
            // jump out of the loop.
            if (_result == null ||
                isMessageCorrelated(aCorrelationId, _result.getJMSCorrelationID()))
            {
                break;
            }
            logger.warning(resources.msg("jmstarget.warn.correlation_doesnt_match",
                                          jmsEndpoint.toString(), aCorrelationId,
                                          _result.getJMSCorrelationID()));
            // With a 5000 ms timeout, a mismatched message seen at 5200 ms ends the wait with
            // null, while one seen at 3000 ms leads to another receive with about 2000 ms left.
            // With no positive timeout, this never ends the loop, so only a matching message or an
            // exception does.
            if (clientHasWaitedEnough(_initialTime, aTimeoutMillis))
            {
                _result = null;
                break;
            }
        }
        if (logger.isDebugEnabled())
        {
            if (_result == null)
                logger.debug("timed out after " + aTimeoutMillis + 
                             "msecs waiting for JMS message with correlationId=" + aCorrelationId);
            else
                logger.debug("Received JMS message from " + destination + ", msg: " + _result);
        }
        return _result;
    }

    /**
     * Returns the time left until the deadline. For example, a start of 1000, a timeout of 5000
     * and a current time of 4500 give 1500. If the deadline has already passed, it returns 10
     * instead of 0 or a negative number, because 0 would make receive wait with no time limit.
     */
    long getAdjustedTimeout(long aInitialTime, long aTimeoutMillis)
    {
        if (aTimeoutMillis <= 0)
            return 0;

        long _result = aInitialTime + aTimeoutMillis - System.currentTimeMillis();
        if (_result <= 0)
            _result = 10;
        return _result;
    }

    boolean clientHasWaitedEnough(long aInitialTime, long aTimeoutMillis)
    {
        if (aTimeoutMillis <= 0)
            return false;
        // The comparison is strictly greater than, so exactly reaching the timeout still allows
        // another pass.
        return System.currentTimeMillis() - aInitialTime > aTimeoutMillis;
    }

    /** Could the incoming message be the result from the outgoing? */
    boolean isMessageCorrelated(String expected, String got)
    {
        boolean result = false;
        if (expected == null)
        {
            // outgoing doesn't care
            result = true;
        }
        else if (got != null && got.equals(expected))
        {
            // good
            result = true;
        }
        return result;
    }
}// JMSTarget
