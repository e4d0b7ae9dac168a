/*
 * Exception for call-layer failures; each constructor passes its optional message and root cause
 * straight to NestingException.
 */
package com.jalmedex.capeconnect.wscall;

import com.jalmedex.utils.exception.NestingException;

public class WSCallException extends NestingException {


   public WSCallException() {
      super();
   }


   public WSCallException(String msg) {
      super(msg);
   }


   public WSCallException(String msg, Throwable root) {
      super(msg, root);
   }

}
