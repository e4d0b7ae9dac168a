package com.jalmedex.capeconnect.corba.provider.visibroker;

import com.jalmedex.capeconnect.application.TargetException;

import java.util.Properties;

/**
 * Interface IVisiBrokerAdapter defines public methods
 * for the class instance responsible for locating
 * Corb Objects from the VisiBroker Location Service
 */
public interface IVisiBrokerAdapter
{

   /**
    * Called once, right after the adapter is created. It receives the merged provider properties
    * before any lookup.
    */
   void init(Properties properties)
      throws TargetException;

   /**
    * Returns stringified IORs. The caller converts each one and caches only the first.
    */
   String[] lookup(String targetName, String interfaceName)
      throws TargetException;
}
