/*
 * Wraps any Throwable as a RemoteException with a fixed message; getCarriedException hands it back
 * from the inherited detail field.
 */
package com.jalmedex.capeconnect.wscall;

import java.rmi.RemoteException;

public class UserDefinedExceptionCarrier extends RemoteException
{

   public UserDefinedExceptionCarrier(Throwable error)
   {
      super("UserDefinedExceptionCarrier", error);
   }

   public Throwable getCarriedException()
   {
      return detail;
   }

  
}
