/*
 * Pools JMS sessions, each wrapped in a SessionWrapper, and caches looked-up destinations per
 * endpoint. Both rest on a JmsConnectionPool that is either shared through
 * JmsConnectionPoolFactory or passed in by the caller. init must run after construction and before
 * any other method, since it creates the session pool and the destination map. A new session is
 * made from a connection that is borrowed and then returned at once. A session returned as bad
 * clears the destination cache. releaseResources closes idle sessions and gives back a
 * factory-obtained connection pool.
 */
package com.jalmedex.capeconnect.transport.jms.common;

import com.jalmedex.capeconnect.transport.jms.JmsConfig;
import com.jalmedex.capeconnect.transport.jms.JmsEndpoint;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.Session;
import javax.jms.TopicConnection;
import javax.naming.Context;
import javax.naming.NamingException;

public class JmsSessionPool
{
   private static final Logger logger = LogControl.getLogger(JmsSessionPool.class.getName());

   private JmsConfig jmsConfig;
   private JmsConnectionPool jmsConnectionPool;
   private BasicObjectPool sessionWrapperPool;
   private Map destinations;

   //true if jmsConnectionPool was obtained by this sessionPool via
   //JmsConnectionPoolFactory.getPool() or false if passed to this constructor
   private boolean isConnPoolSelfObtained;


   public JmsSessionPool(JmsConfig aJmsConfig)
   {
      jmsConfig = aJmsConfig;
      // Adds one user in the factory; releaseResources removes it through
      // JmsConnectionPoolFactory.release.
      jmsConnectionPool = JmsConnectionPoolFactory.getPool(aJmsConfig);
      isConnPoolSelfObtained = true;
   }

   public JmsSessionPool(JmsConfig aJmsConfig, JmsConnectionPool aJmsConnectionPool)
   {
      jmsConfig = aJmsConfig;
      jmsConnectionPool = aJmsConnectionPool;
      isConnPoolSelfObtained = false;
   }

   public void init()
   {
      // For example, a connection pool size of 4 lets up to 120 idle sessions be kept.
      int _size = jmsConnectionPool.getSize() * 30;
      // Disposing of a pooled object closes its SessionWrapper; this runs for bad or surplus
      // returns and on clear.
      sessionWrapperPool = new QuickDiscardObjectPool(_size){
         protected void dispose(Object anObject) throws Exception
         {
            ((SessionWrapper)anObject).close();
         }
      };
      destinations = Collections.synchronizedMap(new HashMap(13));
   }

   /**
    * @see JmsConnectionPoolFactory#release(JmsConnectionPool)
    */
   public synchronized void releaseResources()
   {
      cleanDestinationCache();
      sessionWrapperPool.clear();

      // A connection pool passed into the constructor is left to its owner and is not released
      // here.
      if (isConnPoolSelfObtained)
      {
         //give back this pool's usage of the shared connection pool
         if (jmsConnectionPool != null)
         {
            // The field takes the factory's result: null when this was the last user or the pool
            // was not registered, otherwise the same pool. A null field makes a later call skip
            // the release.
            jmsConnectionPool = JmsConnectionPoolFactory.release(jmsConnectionPool);
         }
      }
   }

   /**
    * Get a {@link Destination} from the cache matching
    * <code>aJmsEndpoint</code>. If not available a lookup for it is
    * performed.
    */
   public Destination lookupDestination(JmsEndpoint aJmsEndpoint) throws NamingException
   {
      // Holding the map lock during the JNDI lookup lets only one lookup run at a time, so one
      // endpoint is never looked up twice at once.
      synchronized(destinations)
      {
         Destination _dest = (Destination) destinations.get(aJmsEndpoint);
         if (_dest == null)
         {
            Context _ctx = null;
            boolean _goodCtx = false;
            try
            {
               _ctx = jmsConnectionPool.reserveJndiContext();
               _dest = (Destination) _ctx.lookup(aJmsEndpoint.getDestinationName());
               // A destination is cached only after a successful lookup; if the lookup fails,
               // nothing is cached and the context is returned as bad.
               _goodCtx = true;
               destinations.put(aJmsEndpoint, _dest);
            }
            finally
            {
               jmsConnectionPool.returnJndiContext(_ctx, _goodCtx);
            }
         }
         return _dest;
      }
   }

   /**
    * Get a JMSSession from the pool.
    */
   public SessionWrapper reserveSession(boolean isQueueType) throws JMSException, NamingException
   {
      // One pool holds sessions of both types; isQueueType is used only when a new session has to
      // be created.
      SessionWrapper _sessionWrapper = (SessionWrapper) sessionWrapperPool.removeObj();
      if (_sessionWrapper == null)
      {
         boolean _goodConn = false;
         Connection _connection = null;
         try
         {
            _connection = jmsConnectionPool.reserveConnection(isQueueType);
            Session _session = createSession(_connection, isQueueType);
            _sessionWrapper = new SessionWrapper(_session, jmsConfig);
            _goodConn = true;
         }
         finally
         {
            // The connection goes back to its pool as soon as the session exists, while the
            // session stays in use. If creation failed, the connection is closed as bad, and a
            // null connection from a failed reservation is ignored.
            jmsConnectionPool.returnConnection(isQueueType, _connection, _goodConn);
         }
      }
      if (logger.isDebugEnabled())
      {
         logger.debug("Reserved session wrapper " + _sessionWrapper);
      }
      return _sessionWrapper;
   }

   /**
    * Returns a JMSSession to the pool.
    */
   public void returnSession(boolean isQueueType, SessionWrapper aSessionWrapper, boolean isSessionGood)
   {
      if (logger.isDebugEnabled())
      {
         logger.debug("Returning session wrapper " + aSessionWrapper + " with isSessionGood=" + isSessionGood);
      }

      // Clearing the cache makes later lookups go back to JNDI for every destination.
      if (!isSessionGood)
      {
         //bad session. destination cache could well be dodgy
         cleanDestinationCache();
      }
      sessionWrapperPool.returnObj(aSessionWrapper, isSessionGood);
   }

   private Session createSession(Connection aJMSConnection, boolean isQueueType) throws JMSException
   {
      // Sessions are non-transacted and use the acknowledgement mode from the consumer config; the
      // connection must implement the matching queue or topic interface, or the cast throws.
      if (isQueueType)
      {
         return ((QueueConnection)aJMSConnection).createQueueSession(false, jmsConfig.getConsumerConfig().getAcknowledgementMode());
      }
      else
      {
         return ((TopicConnection)aJMSConnection).createTopicSession(false, jmsConfig.getConsumerConfig().getAcknowledgementMode());
      }
   }

   private void cleanDestinationCache()
   {
      synchronized(destinations)
      {
         destinations.clear();
      }
   }

}
