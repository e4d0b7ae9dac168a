/*
 * Tree node whose accept hands itself to the visitor's visitValueAbsDcl method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class ValueAbsDcl
  extends Node {
  public ValueAbsDcl() {
  }

  public void accept(Visitor v) throws VisitorException {
    v.visitValueAbsDcl(this);
  }


}
