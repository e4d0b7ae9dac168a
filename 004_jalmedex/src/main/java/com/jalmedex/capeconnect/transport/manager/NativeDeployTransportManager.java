/*
 * Extends the transport manager so that start also keeps the transport definitions from its
 * parameter bean, and endpoint queries are answered by joining each definition's location with the
 * application name. getEndpoints returns null until start or setNativeListeners has supplied the
 * array.
 */
package com.jalmedex.capeconnect.transport.manager;

import com.jalmedex.capeconnect.module.ModuleException;
import com.jalmedex.capeconnect.module.ModuleRegistry;

public class NativeDeployTransportManager extends TransportManager
{

   private NativeTransportDefinition[] nativeListeners;
   private NativeDeployTransportManagerParams params;

   /**
    * Constructor.
    *
    * @param theName name of the module
    */
   public NativeDeployTransportManager(String theName)
   {
      super(theName);
   }

   /**
    * @see TransportManager#getEndpoints(String)
    */
   public String[] getEndpoints(String appName)
   {
      if(nativeListeners != null)
      {
         String[] appListeners = new String[nativeListeners.length];
         for(int i = 0; i < nativeListeners.length; i++)
         {
            // A slash is added only when the location lacks one: location "x/svc" with application
            // "app" gives "x/svc/app", and "x/svc/" gives the same result with no doubled slash.
            if (nativeListeners[i].getLocation().endsWith("/"))
                appListeners[i] = nativeListeners[i].getLocation()+appName;
            else
                appListeners[i] = nativeListeners[i].getLocation()+'/'+appName;
         }
         return appListeners;
      }
      return null;
   }

   /**
    * @see TransportManager#start(ModuleRegistry, Object)
    */
   public synchronized void start(ModuleRegistry aRegistry, Object theModuleParms) throws ModuleException
   {
      // The cast throws ClassCastException for any other parameter type. The definitions are
      // stored before super.start, so they stay set even if the base start throws.
      params = (NativeDeployTransportManagerParams)theModuleParms;
      nativeListeners = params.getTransports();
      super.start(aRegistry, theModuleParms);
   }

   public NativeTransportDefinition[] getNativeListeners()
   {
      return nativeListeners;
   }

   public void setNativeListeners(NativeTransportDefinition[] definitions)
   {
      this.nativeListeners = definitions;
   }
}
