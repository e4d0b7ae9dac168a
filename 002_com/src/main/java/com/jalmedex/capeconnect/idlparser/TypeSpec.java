/*
 * Node subclass whose accept forwards this node to Visitor.visitTypeSpec.
 */
package com.jalmedex.capeconnect.idlparser;

public class TypeSpec extends Node {

  public TypeSpec() {
    super();
  }

  public void accept(Visitor v) throws VisitorException {
    v.visitTypeSpec(this);
  }
}
