/*
 * Tree node with an isTruncatable flag that starts false; accept dispatches it to
 * visitValueInheritanceSpecValue.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class ValueInheritanceSpecValue
  extends Node {
  public boolean isTruncatable = false;

  public ValueInheritanceSpecValue() {
  }

  public void accept(Visitor v) throws VisitorException {
    v.visitValueInheritanceSpecValue(this);
  }


}
