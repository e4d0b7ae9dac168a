/*
 * Wraps one JMS Session, either a QueueSession or a TopicSession, together with its JmsConfig, and
 * performs sends and consumer creation on it. In every method the session's type chooses the queue
 * or topic API, so destinations passed in must be of the matching kind. sendTo reuses a single
 * anonymous producer made on the first send and applies the producer config's delivery mode,
 * priority and time to live to each message. createConsumerFor applies the consumer config's
 * selector and durable subscription name. close releases the producer first and then the session.
 */
package com.jalmedex.capeconnect.transport.jms.common;

import com.jalmedex.capeconnect.transport.jms.JmsConfig;
import com.jalmedex.utils.StringUtils;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;

/**
 * Wraps a QueueSession or TopicSession together with its configuration and
 * a lazily created anonymous producer.
 */
public class SessionWrapper
{
  //==========================================================================
  // FIELDS
  //==========================================================================


  //--------------------------------------------------------------------------
  // Members
  //--------------------------------------------------------------------------

  private Session session;
  /**
   * Stays null until the first sendTo and then serves every destination sent to through this
   * wrapper.
   */
  private MessageProducer anonymousProducer;
  private JmsConfig jmsConfig;

  //==========================================================================
  // CONSTRUCTOR
  //==========================================================================

  public SessionWrapper(Session aSession,
                        JmsConfig aJmsConfig)
  {
    session = aSession;
    jmsConfig = aJmsConfig;
  }
  
  //==========================================================================
  // PUBLIC METHODS
  //==========================================================================
  
  public Session getSession()
  {
    return session;
  }

  /**
   * Send the message to the destination using the configured delivery mode,
   * priority and time to live.
   */
  public void sendTo(Message aJmsMessage, Destination aDest)
    throws JMSException
  {
    MessageProducer _mp = getAnonProducer();

    int _delMode = jmsConfig.getProducerConfig().getDeliveryMode();
    int _prior = jmsConfig.getProducerConfig().getPriority();
    long _ttl = jmsConfig.getProducerConfig().getTimeToLiveMillis();
    // A Queue destination is sent through a QueueSender; anything else is treated as a Topic. A
    // mismatch fails with ClassCastException: for example, a queue session given a Topic casts its
    // QueueSender to TopicPublisher.
    if (aDest instanceof Queue)
    {
      ((QueueSender)_mp).send((Queue)aDest, aJmsMessage, _delMode, _prior, _ttl);
    }
    else
    {
      ((TopicPublisher)_mp).publish((Topic)aDest, aJmsMessage, _delMode, _prior, _ttl);
    }
  }

  /**
   * Create a consumer (receiver or subscriber) for the given destination using
   * the configured message selector and durable subscription name.
   */
  public MessageConsumer createConsumerFor(Destination aDestination)
    throws JMSException
  {
    String _msgSelector = jmsConfig.getConsumerConfig().getMessageSelectorString();
    String _durableSub = jmsConfig.getConsumerConfig().getDurableSubscriptionName();
    
    // There are four outcomes. With a selector, a queue session gets a selecting receiver, and a
    // topic session gets a durable or plain subscriber with noLocal set to true. Without a
    // selector the same split applies using the JMS defaults. A durable name is ignored for queue
    // sessions.
    if (!StringUtils.isNullOrEmpty(_msgSelector, true))
    {
      if (session instanceof QueueSession)
      {
        return ((QueueSession)session).createReceiver((Queue)aDestination, _msgSelector);
      }
      else
      {
        if (!StringUtils.isNullOrEmpty(_durableSub, true))
        {
          return ((TopicSession)session).createDurableSubscriber((Topic)aDestination, _durableSub, _msgSelector, true);
        }
        else
        {
          return ((TopicSession)session).createSubscriber((Topic)aDestination, _msgSelector, true);
        }
      }
    }
    else
    {
      if (session instanceof QueueSession)
      {
        return ((QueueSession)session).createReceiver((Queue)aDestination);
      }
      else
      {
        if (!StringUtils.isNullOrEmpty(_durableSub, true))
        {
          return ((TopicSession)session).createDurableSubscriber((Topic)aDestination, _durableSub);
        }
        else
        {
          return ((TopicSession)session).createSubscriber((Topic)aDestination);
        }
      }
    }
  }

  /**
   * Get anonymous (destination-less) producer
   */
  private MessageProducer getAnonProducer()
    throws JMSException
  {
    // The producer is created on first use and never replaced. Nothing here synchronizes this
    // check, so concurrent first sends could race.
    if (anonymousProducer==null)
    {
      if (session instanceof QueueSession)
      {
        // A null destination creates an unidentified producer, so each send must name its own
        // destination, as sendTo does.
        anonymousProducer = ((QueueSession)session).createSender(null);
      }
      else
      {
        anonymousProducer = ((TopicSession)session).createPublisher(null);
      }
    }

    return anonymousProducer;
  }

  public void close()
    throws JMSException
  {
    // The finally block closes the session even when closing the producer throws. If session.close
    // also throws, that exception replaces the producer's.
    try
    {
      if (anonymousProducer != null)
      {
        anonymousProducer.close();
      }
    }
    finally
    {
      session.close();
    }
  }

  public JmsConfig getJmsConfig()
  {
    return jmsConfig;
  }
}
