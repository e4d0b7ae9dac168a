/*
 * Shares one JmsConnectionPool among clients whose connection config is equal and whose thread
 * context class loader is the same, counting its users. getPool creates the pool on first request
 * and adds one user. release removes one user; at zero it drops the map entry and closes the
 * pool's idle resources. All access to the map is synchronized on the map itself.
 */
package com.jalmedex.capeconnect.transport.jms.common;

import com.jalmedex.capeconnect.transport.jms.JmsConfig;
import com.jalmedex.capeconnect.transport.jms.JmsConnectionConfig;
import com.jalmedex.utils.assertion.Assert;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

class JmsConnectionPoolFactory
{
   private static Map poolsMap = new HashMap();

   public static JmsConnectionPool getPool(JmsConfig aJmsConfig)
   {
      synchronized(poolsMap)
      {
         // The key includes the calling thread's context class loader, so a caller with a
         // different loader gets a separate pool even with an equal config.
         PoolKey _key = getKey(aJmsConfig.getConnectionConfig());
         PoolWithUsages _pwu = (PoolWithUsages) poolsMap.get(_key);
         if (_pwu == null)
         {
            _pwu = new PoolWithUsages();
            // The first caller's full JmsConfig is used; later callers that share the pool only
            // need an equal connection config.
            _pwu.connectionPool = new JmsConnectionPool(aJmsConfig);
            poolsMap.put(_key, _pwu);
         }
         _pwu.clientUsages++;

         return _pwu.connectionPool;
      }
   }

   /**
    * Called by {@link JmsSessionPool#releaseResources()}
    */
   public static JmsConnectionPool release(JmsConnectionPool aJmsConnectionPool)
   {
      synchronized(poolsMap)
      {
         // The key is rebuilt from the current thread's class loader; if that differs from the
         // loader used in getPool, the lookup misses and the pool's resources are released
         // directly, leaving the registered count unchanged.
         PoolKey _key = getKey(aJmsConnectionPool.getJmsConfig().getConnectionConfig());
         PoolWithUsages _pwu = (PoolWithUsages) poolsMap.get(_key);
         if (_pwu == null)
         {
            //pool is not registered, release it directly
            aJmsConnectionPool.releaseResources();
         }
         else
         {
            Assert.Invariant(_pwu.connectionPool == aJmsConnectionPool, "JmsConnectionPoolFactory");
            --_pwu.clientUsages;
            // Example: with two users, the first release takes the count from 2 to 1 and returns
            // the pool; the second takes it to 0, removes the entry, closes idle resources and
            // returns null.
            if (_pwu.clientUsages <= 0)
            {
               poolsMap.remove(_key);
               _pwu.connectionPool.releaseResources();
            }
            else
            {
               return aJmsConnectionPool;
            }
         }
         return null;
      }
   }

   static PoolKey getKey(JmsConnectionConfig aJmsConnectionConfig)
   {
      return new PoolKey(aJmsConnectionConfig);
   }

   static class PoolWithUsages
   {
      int clientUsages = 0;
      JmsConnectionPool connectionPool;
   }

   /**
    * Two keys are equal only if they have equal connection configs and the same class loader, or
    * both loaders have been cleared. hashCode uses only the config, which stays consistent with
    * equals because equal keys always have equal configs.
    */
   static class PoolKey
   {
      JmsConnectionConfig jmsConnectionConfig;
      /**
       * A SoftReference keeps the key from holding the class loader strongly; once the loader is
       * cleared, get returns null.
       */
      SoftReference classLoaderWrapper;

      public PoolKey(JmsConnectionConfig aJmsConnectionConfig)
      {
         jmsConnectionConfig = aJmsConnectionConfig;
         ClassLoader loader = Thread.currentThread().getContextClassLoader();
         classLoaderWrapper = new SoftReference(loader);
      }

      public boolean equals(Object o)
      {
         if (this == o)
         {
            return true;
         }
         if (!(o instanceof PoolKey))
         {
            return false;
         }

         final PoolKey poolKey = (PoolKey) o;

         ClassLoader classLoader = (ClassLoader) classLoaderWrapper.get();
         ClassLoader _otherCL = (ClassLoader) poolKey.classLoaderWrapper.get();
         // A cleared loader matches only another cleared loader, never a live one.
         if (classLoader != null) {
            if (!classLoader.equals(_otherCL))
            {
               return false;
            }
         }
         else {
            if (_otherCL != null)
            {
               return false;
            }
         }
         if (!jmsConnectionConfig.equals(poolKey.jmsConnectionConfig))
         {
            return false;
         }

         return true;
      }

      public int hashCode()
      {
         return jmsConnectionConfig.hashCode();
      }
   }
}
