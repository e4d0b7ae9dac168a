/*
 * Tree node whose accept hands itself to the visitor's visitValueBaseType method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class ValueBaseType
  extends Node {
  public ValueBaseType() {
  }

  public void accept(Visitor v) throws VisitorException {
    v.visitValueBaseType(this);
  }


}
