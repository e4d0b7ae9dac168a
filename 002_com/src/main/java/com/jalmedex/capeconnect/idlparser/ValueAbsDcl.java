/*
 * Node subclass; accept hands this node to Visitor.visitValueAbsDcl.
 */
package com.jalmedex.capeconnect.idlparser;

public class ValueAbsDcl extends Node {

  public ValueAbsDcl() {
    super();
  }

  public void accept(Visitor v) throws VisitorException {
    v.visitValueAbsDcl(this);
  }
}
