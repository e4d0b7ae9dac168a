/*
 * Parse-tree node; accept passes itself to Visitor.visitUnsignedShortInt and then returns.
 */
package com.jalmedex.capeconnect.idlparser;

public class UnsignedShortInt extends Node {

  public UnsignedShortInt() {
    super();
  }

  public void accept(Visitor v) throws VisitorException {
    v.visitUnsignedShortInt(this);
  }
}
