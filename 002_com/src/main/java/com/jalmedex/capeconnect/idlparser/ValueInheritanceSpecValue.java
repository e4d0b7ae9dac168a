/*
 * Node with an isTruncatable flag that starts false; accept forwards the node to
 * visitValueInheritanceSpecValue.
 */
package com.jalmedex.capeconnect.idlparser;

public class ValueInheritanceSpecValue extends Node {

  public boolean isTruncatable = false;

  public ValueInheritanceSpecValue() {
    super();
  }

  public void accept(Visitor v) throws VisitorException {
    v.visitValueInheritanceSpecValue(this);
  }
}
