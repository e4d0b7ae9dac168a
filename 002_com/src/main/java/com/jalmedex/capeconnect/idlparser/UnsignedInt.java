/*
 * Node subclass whose accept forwards this node to Visitor.visitUnsignedInt.
 */
package com.jalmedex.capeconnect.idlparser;

public class UnsignedInt extends Node {

  public UnsignedInt() {
    super();
  }

  public void accept(Visitor v) throws VisitorException {
    v.visitUnsignedInt(this);
  }
}
