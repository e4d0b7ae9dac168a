/*
 * Parse-tree node whose accept dispatches itself to Visitor.visitValueInheritanceSpec.
 */
package com.jalmedex.capeconnect.idlparser;

public class ValueInheritanceSpec extends Node {

  public ValueInheritanceSpec() {
    super();
  }

  public void accept(Visitor v) throws VisitorException {
    v.visitValueInheritanceSpec(this);
  }
}
