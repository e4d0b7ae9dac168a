/*
 * Node with a name field that stays null until set; accept calls visitUnionType.
 */
package com.jalmedex.capeconnect.idlparser;

public class UnionType extends Node {

  public String name = null;

  public UnionType() {
    super();
  }

  public void accept(Visitor v) throws VisitorException {
    v.visitUnionType(this);
  }
}
