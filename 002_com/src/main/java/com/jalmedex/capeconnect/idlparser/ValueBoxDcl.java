/*
 * Node subclass; accept hands this node to Visitor.visitValueBoxDcl.
 */
package com.jalmedex.capeconnect.idlparser;

public class ValueBoxDcl extends Node {

  public ValueBoxDcl() {
    super();
  }

  public void accept(Visitor v) throws VisitorException {
    v.visitValueBoxDcl(this);
  }
}
