/*
 * Parse-tree node; accept passes itself to Visitor.visitUnsignedLongLongInt and then returns.
 */
package com.jalmedex.capeconnect.idlparser;

public class UnsignedLongLongInt extends Node {

  public UnsignedLongLongInt() {
    super();
  }

  public void accept(Visitor v) throws VisitorException {
    v.visitUnsignedLongLongInt(this);
  }
}
