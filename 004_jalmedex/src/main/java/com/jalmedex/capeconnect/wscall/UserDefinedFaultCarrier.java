/*
 * Marks a carried fault by type alone; the Throwable goes to the parent carrier unchanged.
 */
package com.jalmedex.capeconnect.wscall;

public class UserDefinedFaultCarrier extends UserDefinedExceptionCarrier
{

   public UserDefinedFaultCarrier(Throwable fault)
   {
      super(fault);
   }  
}
