/*
 * Node with an isCustom flag that is false unless set after construction; accept calls
 * visitValueHeader.
 */
package com.jalmedex.capeconnect.idlparser;

public class ValueHeader extends Node {

  public boolean isCustom = false;

  public ValueHeader() {
    super();
  }

  public void accept(Visitor v) throws VisitorException {
    v.visitValueHeader(this);
  }
}
