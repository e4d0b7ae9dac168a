/*
 * Checked exception for failures while building XML Schema types during WSDL generation, carrying
 * a message and an optional cause.
 */
package com.jalmedex.capeconnect.wsdl.generator.types;

import com.jalmedex.capeconnect.wsdl.generator.WsdlGenException;

public class TypesException extends WsdlGenException {
   
   public TypesException() {
      super();
   }
   
   public TypesException(String msg) {
      super(msg);
   }
   
   public TypesException(String msg, Throwable nested) {
      super(msg, nested);
   }
   
}
