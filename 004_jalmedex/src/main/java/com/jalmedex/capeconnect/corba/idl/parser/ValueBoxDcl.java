/*
 * Tree node whose accept hands itself to the visitor's visitValueBoxDcl method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class ValueBoxDcl
  extends Node {
  public ValueBoxDcl() {
  }

  public void accept(Visitor v) throws VisitorException {
    v.visitValueBoxDcl(this);
  }


}
