/*
 * Keeps three pools, each sized from the connection config: queue connections, topic connections
 * and JNDI contexts, whose dispose hooks close the object. reserveConnection reuses an idle
 * connection, or builds a new one and starts it. To build one, it borrows a JNDI context, looks up
 * the queue or topic connection factory, and creates the connection with the optional credentials
 * and client ID. The context is returned afterwards and kept only if every step succeeded. Each
 * new connection gets an exception listener that clears all three pools when the provider reports
 * an error. Callers must return what they reserve and say whether it is still usable.
 */
package com.jalmedex.capeconnect.transport.jms.common;

import com.jalmedex.capeconnect.transport.jms.JmsConfig;
import com.jalmedex.capeconnect.transport.jms.JmsConnectionConfig;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.util.Properties;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.QueueConnectionFactory;
import javax.jms.TopicConnectionFactory;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class JmsConnectionPool
{
   private static final Logger logger = LogControl.getLogger(JmsConnectionPool.class);

   private JmsConfig jmsConfig;
   private BasicObjectPool jmsQConnections;
   private BasicObjectPool jmsTConnections;
   private BasicObjectPool jndiContexts;
   /**
    * This capacity applies to each of the three pools separately, not to their total.
    */
   private int poolSize;

   public JmsConnectionPool(JmsConfig aConfig)
   {
      jmsConfig = aConfig;
      poolSize = jmsConfig.getConnectionConfig().getConnectionPoolSize();

      // Disposal closes the connection. It happens when a connection is returned as bad, when it
      // is returned to a full pool, and on clear.
      jmsQConnections = new BasicObjectPool(poolSize)
      {
         protected void dispose(Object anObject) throws Exception
         {
            ((Connection)anObject).close();
         }
      };

      jmsTConnections = new BasicObjectPool(poolSize)
      {
         protected void dispose(Object anObject) throws Exception
         {
            ((Connection)anObject).close();
         }
      };

      jndiContexts = new BasicObjectPool(poolSize)
      {
         protected void dispose(Object anObject) throws Exception
         {
            ((Context)anObject).close();
         }
      };
   }

   /**
    * Only idle pooled objects are closed. Anything currently reserved stays open, and it can be
    * pooled again when returned, since the cleared pools have room.
    */
   public void releaseResources()
   {
      jndiContexts.clear();
      jmsQConnections.clear();
      jmsTConnections.clear();
   }

   /**
    * Reserves a JNDI {@link Context} from the pool.
    * No need to reserve an accompanying Connection, it is the responsibility of
    * the calling code to request a connection if needed.
    * <strong>Always</strong> call {@link #returnJndiContext} with the
    * <code>Context</code> when it is finished with.
    * <br>
    * If none is availabe then a new one will be created with the properties
    * supplied in this factories configuration.
    * @throws NamingException if the Context couldn't be created or looked up
    */
   public Context reserveJndiContext() throws NamingException
   {
      Object _ctx = jndiContexts.removeObj();
      if (_ctx == null)
      {
         _ctx = createJndiContext();
      }
      return (Context) _ctx;
   }

   /**
    * Returns to the pool a {@link Context}  previously reserved with
    * {@link #reserveJndiContext}.
    */
   public void returnJndiContext(Context aContext, boolean isContextGood)
   {
      jndiContexts.returnObj(aContext, isContextGood);
   }

   public Connection reserveConnection(boolean isQueueType) throws NamingException, JMSException
   {
      BasicObjectPool _connPool = isQueueType ? jmsQConnections : jmsTConnections;
      Connection _conn = (Connection) _connPool.removeObj();
      if (_conn == null)
      {
         _conn = createConnection(isQueueType);
         // Only newly created connections are started here; pooled connections are handed out in
         // whatever state they were returned.
         _conn.start();
      }
      return _conn;
   }

   public void returnConnection(boolean isQueueType, Connection aConnection, boolean isConnectionGood)
   {
      // isQueueType must match the value used when reserving, or the connection ends up in the
      // other pool.
      BasicObjectPool _connPool = isQueueType ? jmsQConnections : jmsTConnections;
      _connPool.returnObj(aConnection, isConnectionGood);
   }

   /**
    * Returns the JMS config that this pool is using
    */
   JmsConfig getJmsConfig()
   {
      return jmsConfig;
   }

   private Context createJndiContext() throws NamingException
   {
      // Every call builds a fresh InitialContext from the configured JNDI properties; pooling of
      // contexts happens in reserveJndiContext.
      Properties _jndiProps = jmsConfig.getConnectionConfig().getJndiProperties();
      if (logger.isDebugEnabled())
      {
         logger.debug("invoking new InitialContext with Properties:\n" +
            _jndiProps + "\n" +
            "ContextClassloader=" + Thread.currentThread().getContextClassLoader() + "\n" +
            "this.getClass().getClassLoader()=" + this.getClass().getClassLoader());
      }
      Context _result = new InitialContext(_jndiProps);
      if (logger.isDebugEnabled())
      {
         logger.debug("got new InitialContext: " + _result);
      }
      return _result;
   }

   private Connection createConnection(boolean isQueueType) throws NamingException, JMSException
   {
      JmsConnectionConfig _connectionConfig = jmsConfig.getConnectionConfig();
      // The JNDI name depends on the type, so a queue connection and a topic connection use
      // different factories.
      String _cfJndiName = isQueueType ? _connectionConfig.getQueueConnectionFactoryJndiName() : _connectionConfig.getTopicConnectionFactoryJndiName();
      ConnectionFactory _jmsConnectionfactory;
      // This stays false unless the lookup and the connection creation both succeed, so a context
      // involved in a failure is closed rather than pooled.
      boolean _goodCtx = false;
      Context _ctx = null;
      try
      {
         _ctx = reserveJndiContext();
         if (logger.isDebugEnabled())
         {
            logger.debug("looking up ConnectionFactory " + _cfJndiName + " (isQueueType=" + isQueueType + ")");
         }
         _jmsConnectionfactory = (ConnectionFactory) _ctx.lookup(_cfJndiName);
         if (logger.isDebugEnabled())
         {
            logger.debug("got ConnectionFactory " + _jmsConnectionfactory);
         }

         Connection _jmsConnection = createConnectionWith(_jmsConnectionfactory, isQueueType);
         // On a provider error every idle connection and context is closed, but connections
         // already reserved by callers remain open.
         _jmsConnection.setExceptionListener(new ExceptionListener()
         {
            public void onException(JMSException exception)
            {
               logger.error("JMS provider error", exception);
               releaseResources();
            }
         });

         _goodCtx = true;
         logger.info("Succesfully connected to JMS provider " + jmsConfig.getShortDesc());

         // The connection is not started yet; reserveConnection starts it after this returns.
         return _jmsConnection;
      }
      finally
      {
         // This runs on success and on failure. If reserveJndiContext itself threw, _ctx is null
         // and returnObj ignores it.
         returnJndiContext(_ctx, _goodCtx);
      }
   }

   private Connection createConnectionWith(ConnectionFactory aJmsConnectionfactory, boolean isQueueType) throws JMSException
   {
      String _jmsConnUsername = jmsConfig.getConnectionConfig().getUserName();
      Connection _result;
      // A null or empty user name selects the factory methods that take no credentials. The cast
      // fails if the looked-up factory is not the expected queue or topic type.
      if (_jmsConnUsername != null && _jmsConnUsername.length() > 0)
      {
         if (logger.isDebugEnabled())
         {
            logger.debug("createConnection using username" + _jmsConnUsername);
         }

         if (isQueueType)
         {
            _result = ((QueueConnectionFactory)aJmsConnectionfactory).createQueueConnection(_jmsConnUsername, jmsConfig.getConnectionConfig().getPassword());
         }
         else
         {
            _result = ((TopicConnectionFactory)aJmsConnectionfactory).createTopicConnection(_jmsConnUsername, jmsConfig.getConnectionConfig().getPassword());
         }
      }
      else
      {
         if (isQueueType)
         {
            _result = ((QueueConnectionFactory) aJmsConnectionfactory).createQueueConnection();
         }
         else
         {
            _result = ((TopicConnectionFactory) aJmsConnectionfactory).createTopicConnection();
         }
      }

      // JMS allows a client ID to be set only on a fresh connection, so it is set straight after
      // creation, before any other use.
      if (jmsConfig.getConnectionConfig().getClientID() != null)
      {
         try
         {
            _result.setClientID(jmsConfig.getConnectionConfig().getClientID());
         }
         catch (JMSException e)
         {
            // If setting the ID fails, the half-built connection is closed so it is not left open,
            // and the original exception is rethrown; a failure to close is only logged.
            try
            {
               _result.close();
            }
            catch (JMSException closeEx)
            {
               logger.error("Failed to close JMS connection", closeEx);
            }
            throw e;
         }
      }

      if (logger.isDebugEnabled())
      {
         logger.debug("got Connection " + _result);
      }

      return _result;
   }

   /**
    * This is the per-pool capacity, not the number of objects currently held.
    */
   public int getSize()
   {
      return poolSize;
   }

}
