/*
 * Parse-tree node; accept passes itself to Visitor.visitUnsignedLongInt and then returns.
 */
package com.jalmedex.capeconnect.idlparser;

public class UnsignedLongInt extends Node {

  public UnsignedLongInt() {
    super();
  }

  public void accept(Visitor v) throws VisitorException {
    v.visitUnsignedLongInt(this);
  }
}
