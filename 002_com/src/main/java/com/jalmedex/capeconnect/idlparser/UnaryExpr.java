/*
 * Node subclass; accept forwards this node to Visitor.visitUnaryExpr for handling.
 */
package com.jalmedex.capeconnect.idlparser;

public class UnaryExpr extends Node {

  public UnaryExpr() {
    super();
  }

  public void accept(Visitor v) throws VisitorException {
    v.visitUnaryExpr(this);
  }
}
