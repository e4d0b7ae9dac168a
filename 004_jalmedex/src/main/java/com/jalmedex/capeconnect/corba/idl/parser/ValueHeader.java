/*
 * Tree node with an isCustom flag that starts false; accept dispatches it to visitValueHeader.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class ValueHeader
  extends Node {
  public boolean isCustom = false;

  public ValueHeader() {
  }

  public void accept(Visitor v) throws VisitorException {
    v.visitValueHeader(this);
  }


}
