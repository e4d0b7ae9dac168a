/*
 * Marks a carried header fault by type alone; the Throwable goes to the parent carrier unchanged.
 */
package com.jalmedex.capeconnect.wscall;

public class UserDefinedHeaderFaultCarrier extends UserDefinedExceptionCarrier
{	
   public UserDefinedHeaderFaultCarrier(Throwable fault)
   {
      super(fault);
   }     
}
