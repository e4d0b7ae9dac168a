/*
 * Tree node whose accept hands itself to the visitor's visitValue method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class Value
  extends Node {
  public Value() {
  }

  public void accept(Visitor v) throws VisitorException {
    v.visitValue(this);
  }


}
