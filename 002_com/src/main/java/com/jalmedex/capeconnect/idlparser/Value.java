/*
 * Node subclass whose accept forwards this node to Visitor.visitValue.
 */
package com.jalmedex.capeconnect.idlparser;

public class Value extends Node {

  public Value() {
    super();
  }

  public void accept(Visitor v) throws VisitorException {
    v.visitValue(this);
  }
}
