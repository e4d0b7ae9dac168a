/*
 * Tree node whose accept hands itself to the visitor's visitValueName method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class ValueName
  extends Node {
  public ValueName() {
  }

  public void accept(Visitor v) throws VisitorException {
    v.visitValueName(this);
  }


}
