package com.jalmedex.capeconnect.transport.manager;

/**
 * Module parameter bean holder for the NativeDeployTransportManager.
 */
public class NativeDeployTransportManagerParams extends TransportManagerParams
{
   /**
    * Shared empty array, so an instance that was never configured returns zero definitions rather
    * than null.
    */
   private static NativeTransportDefinition[] NATIVE_EMPTY = new NativeTransportDefinition[0];

   private NativeTransportDefinition[] nativeTransport = NATIVE_EMPTY;

   /**
    * Creates a new NativeDeployTransportManagerParams instance.
    */
   public NativeDeployTransportManagerParams()
   {
   }

   /**
    * Returns native transport's definitions array.
    */
   public NativeTransportDefinition[] getTransports()
   {
      return nativeTransport;
   }

   /**
    * Sets the set of Transports.
    */
   public void setTransports(NativeTransportDefinition[] defs)
   {
      // Stored as given, so null may be set here and is returned by getTransports.
      nativeTransport = defs;
   }

}
