/*
 * Tree node whose accept hands itself to the visitor's visitValueElement method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class ValueElement
  extends Node {
  public ValueElement() {
  }

  public void accept(Visitor v) throws VisitorException {
    v.visitValueElement(this);
  }


}
