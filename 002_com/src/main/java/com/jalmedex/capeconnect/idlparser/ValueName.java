/*
 * Node subclass; accept hands this node to Visitor.visitValueName.
 */
package com.jalmedex.capeconnect.idlparser;

public class ValueName extends Node {

  public ValueName() {
    super();
  }

  public void accept(Visitor v) throws VisitorException {
    v.visitValueName(this);
  }
}
