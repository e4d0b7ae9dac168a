/*
 * Node subclass; accept hands this node to Visitor.visitXorExpr.
 */
package com.jalmedex.capeconnect.idlparser;

public class XorExpr extends Node {

  public XorExpr() {
    super();
  }

  public void accept(Visitor v) throws VisitorException {
    v.visitXorExpr(this);
  }
}
