/*
 * Parse-tree node; accept calls Visitor.visitTypeDcl with this node and does nothing else.
 */
package com.jalmedex.capeconnect.idlparser;

public class TypeDcl extends Node {

  public TypeDcl() {
    super();
  }

  public void accept(Visitor v) throws VisitorException {
    v.visitTypeDcl(this);
  }
}
