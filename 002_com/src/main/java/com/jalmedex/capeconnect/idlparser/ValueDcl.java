/*
 * Node subclass; accept hands this node to Visitor.visitValueDcl.
 */
package com.jalmedex.capeconnect.idlparser;

public class ValueDcl extends Node {

  public ValueDcl() {
    super();
  }

  public void accept(Visitor v) throws VisitorException {
    v.visitValueDcl(this);
  }
}
