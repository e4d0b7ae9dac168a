/*
 * Tree node whose accept hands itself to the visitor's visitValueDcl method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class ValueDcl
  extends Node {
  public ValueDcl() {
  }

  public void accept(Visitor v) throws VisitorException {
    v.visitValueDcl(this);
  }


}
