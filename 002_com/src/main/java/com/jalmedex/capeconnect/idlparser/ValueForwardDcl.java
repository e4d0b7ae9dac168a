/*
 * Parse-tree node whose accept dispatches itself to Visitor.visitValueForwardDcl.
 */
package com.jalmedex.capeconnect.idlparser;

public class ValueForwardDcl extends Node {

  public ValueForwardDcl() {
    super();
  }

  public void accept(Visitor v) throws VisitorException {
    v.visitValueForwardDcl(this);
  }
}
