/*
 * Decides how a reply message is matched to its request, based on the class name of the JMS
 * provider's message implementation. Message classes whose names start with com.ibm.jms get the
 * client-generated scheme, and all others get the provider-generated scheme. Both schemes are
 * shared singletons. Callers call beforeSendRequest before sending a request and
 * beforeSendResponse when building the reply. They use getExpectedCorrelationID to learn which
 * correlation ID the reply will carry.
 */
package com.jalmedex.capeconnect.transport.jms.common;

import com.jalmedex.utils.uid.UUIDGenerator;

import javax.jms.JMSException;
import javax.jms.Message;

public abstract class CorrelationStrategy
{
   /**
    * The private constructor means the only subclasses are the two anonymous constants declared
    * here.
    */
   private CorrelationStrategy() { }

   public static CorrelationStrategy getStrategy(Message aJMSMessage)
   {
      String _implementationClassName = aJMSMessage.getClass().getName();
      //IBM JMS message implementations use client-generated correlation ids
      if (_implementationClassName.startsWith("com.ibm.jms"))
      {
         return CLI_GEN;
      }

      return PROV_GEN;
   }

   public abstract void beforeSendRequest(Message aRequestMessage) throws JMSException;

   public abstract void beforeSendResponse(Message aReplyMessage, Message aRequestMessage) throws JMSException;

   public abstract String getExpectedCorrelationID(Message aRequestMessage) throws JMSException;

   /**
    * The reply carries the request's JMSMessageID as its correlation ID. Because a JMS provider
    * assigns the message ID on send, getExpectedCorrelationID gives a useful value only after the
    * request has been sent.
    */
   private static final CorrelationStrategy PROV_GEN = new CorrelationStrategy()
   {
      public void beforeSendRequest(Message aRequestMessage)
      {
         //do nothing
      }

      public void beforeSendResponse(Message aReplyMessage, Message aRequestMessage) throws JMSException
      {
         aReplyMessage.setJMSCorrelationID(aRequestMessage.getJMSMessageID());
      }

      public String getExpectedCorrelationID(Message aRequestMessage) throws JMSException
      {
         return aRequestMessage.getJMSMessageID();
      }

      public String toString()
      {
         return super.toString() + "Provider-Generated CorrIDs";
      }
   };


   /**
    * A new UUID is set as the request's correlation ID before sending, and the reply copies that
    * same value back, so the expected ID is known before sending.
    */
   private static final CorrelationStrategy CLI_GEN = new CorrelationStrategy()
   {
      public void beforeSendRequest(Message aRequestMessage) throws JMSException
      {
         aRequestMessage.setJMSCorrelationID(UUIDGenerator.getDefaultInstance().newUUID().toString());
      }

      public void beforeSendResponse(Message aReplyMessage, Message aRequestMessage) throws JMSException
      {
         aReplyMessage.setJMSCorrelationID(aRequestMessage.getJMSCorrelationID());
      }

      public String getExpectedCorrelationID(Message aRequestMessage) throws JMSException
      {
         return aRequestMessage.getJMSCorrelationID();
      }

      public String toString()
      {
         return super.toString() + "Client-Generated CorrIDs";
      }
   };
}
