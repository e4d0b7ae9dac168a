/*
 * Node subclass; accept hands this node to Visitor.visitValueBaseType.
 */
package com.jalmedex.capeconnect.idlparser;

public class ValueBaseType extends Node {

  public ValueBaseType() {
    super();
  }

  public void accept(Visitor v) throws VisitorException {
    v.visitValueBaseType(this);
  }
}
