/*
 * Node subclass; accept hands this node to Visitor.visitWideStringType.
 */
package com.jalmedex.capeconnect.idlparser;

public class WideStringType extends Node {

  public WideStringType() {
    super();
  }

  public void accept(Visitor v) throws VisitorException {
    v.visitWideStringType(this);
  }
}
