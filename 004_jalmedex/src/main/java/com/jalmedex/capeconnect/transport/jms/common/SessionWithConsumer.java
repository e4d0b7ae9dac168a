/*
 * Pairs a SessionWrapper with a MessageConsumer for one destination and disposes of both together.
 * The constructor creates the consumer at once through SessionWrapper.createConsumerFor, so the
 * selector and durable subscription come from the wrapper's JmsConfig.
 * disposeConsumerAndReturnSession is meant to be the final call: it closes the consumer, deletes a
 * temporary destination, and gives the session back to the JmsSessionPool. The session is flagged
 * bad if any of those steps failed.
 */
package com.jalmedex.capeconnect.transport.jms.common;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TemporaryQueue;
import javax.jms.TemporaryTopic;

/**
 * 
 * Represents
 * 
 * A SessionWrapper object which has a Session (Queue or Topic session)
 * and a MessageConsumer (aka subscriber or receiver).  We know whether
 * the consumer is using topic-based (subcsriber) or queue-based 
 * (receiver) interface because we can check the subclass of the session.
 */
public class SessionWithConsumer
{
  //==========================================================================
  // FIELDS
  //==========================================================================

  //--------------------------------------------------------------------------
  // Logger
  //--------------------------------------------------------------------------

  private final static Logger logger = LogControl.getLogger(SessionWithConsumer.class);

  //--------------------------------------------------------------------------
  // Members
  //--------------------------------------------------------------------------
  
  private final SessionWrapper sessionWrapper;
  /**
   * Besides being the consumer's source, this also decides at return time whether the session goes
   * back to the pool as a queue session or a topic session.
   */
  private Destination listenedDestination;
  private MessageConsumer messageConsumer;

  //==========================================================================
  // CONSTRUCTOR
  //==========================================================================

  public SessionWithConsumer(SessionWrapper aSessionWrapper,
                             Destination aListenedDestination) 
    throws JMSException
  {
    sessionWrapper = aSessionWrapper;
    listenedDestination = aListenedDestination;

    // If creation throws, the exception leaves the constructor, and the session wrapper is not
    // returned to any pool here.
    messageConsumer = sessionWrapper.createConsumerFor(listenedDestination);
  }

  //==========================================================================
  // PUBLIC METHODS
  //==========================================================================

  public Session getSession()
  {
    return sessionWrapper.getSession();
  }

  public Destination getListenedDestination()
  {
    return listenedDestination;
  }

  public MessageConsumer getMessageConsumer()
  {
    return messageConsumer;
  }
  
  /**
   * Close the messageConsumer and, if listenedDestination is a temporary
   * queue or topic, delete it too, then return the session to the pool.
   */
  public void disposeConsumerAndReturnSession(JmsSessionPool aJmsSessionProvider,
                                              boolean isSessionGood)
  {
    boolean _isReallyGood = isSessionGood;

    try
    {
      // The listener is detached before closing, so asynchronous delivery to it stops before the
      // consumer goes away.
      messageConsumer.setMessageListener(null);
      messageConsumer.close();
    }
    catch (JMSException e)
    {
      // Any failed cleanup step downgrades the session to bad, even if the caller passed true. A
      // caller's false is never upgraded. Failures are logged at debug level and not rethrown.
      _isReallyGood = false;
      logger.debug("closing message consumer", e);
    }

    // Only temporary destinations are deleted; a permanent queue or topic is left as is. Deletion
    // comes after the consumer is closed, because JMS refuses to delete a temporary destination
    // that still has active consumers.
    if (listenedDestination instanceof TemporaryQueue)
    {
      try
      {
        ((TemporaryQueue)listenedDestination).delete();
      }
      catch (JMSException e)
      {
        _isReallyGood = false;
        logger.debug("deleting temp Queue", e);
      }
    }
    else if (listenedDestination instanceof TemporaryTopic)
    {
      try
      {
        ((TemporaryTopic)listenedDestination).delete();
      }
      catch (JMSException e)
      {
        _isReallyGood = false;
        logger.debug("deleting temp Topic", e);
      }
    }
    
    // TemporaryQueue extends Queue, so a temporary queue also returns its session as a queue
    // session. Topics go back with false.
    aJmsSessionProvider.returnSession(listenedDestination instanceof Queue,
                                      sessionWrapper, _isReallyGood);
  }

  public String toString()
  {
    return new StringBuffer()
      .append(super.toString())
      .append(" ,session=")
      .append(getSession())
      .append(" ,listenedDestination=")
      .append(listenedDestination)
      .append(" ,messageConsumer=")
      .append(messageConsumer)
      .toString();
  }
}
