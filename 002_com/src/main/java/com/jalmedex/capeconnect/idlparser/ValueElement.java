/*
 * Node subclass; accept hands this node to Visitor.visitValueElement.
 */
package com.jalmedex.capeconnect.idlparser;

public class ValueElement extends Node {

  public ValueElement() {
    super();
  }

  public void accept(Visitor v) throws VisitorException {
    v.visitValueElement(this);
  }
}
