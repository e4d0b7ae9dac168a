/*
 * Parse-tree node; accept forwards this node to Visitor.visitValueInheritanceSpecInherit and
 * returns.
 */
package com.jalmedex.capeconnect.idlparser;

public class ValueInheritanceSpecInherit extends Node {

  public ValueInheritanceSpecInherit() {
    super();
  }

  public void accept(Visitor v) throws VisitorException {
    v.visitValueInheritanceSpecInherit(this);
  }
}
