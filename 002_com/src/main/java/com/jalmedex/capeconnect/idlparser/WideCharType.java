/*
 * Node subclass; accept hands this node to Visitor.visitWideCharType.
 */
package com.jalmedex.capeconnect.idlparser;

public class WideCharType extends Node {

  public WideCharType() {
    super();
  }

  public void accept(Visitor v) throws VisitorException {
    v.visitWideCharType(this);
  }
}
