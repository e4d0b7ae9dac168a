/*
 * Tree node whose accept hands itself to the visitor's visitValueForwardDcl method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class ValueForwardDcl
  extends Node {
  public ValueForwardDcl() {
  }

  public void accept(Visitor v) throws VisitorException {
    v.visitValueForwardDcl(this);
  }


}
