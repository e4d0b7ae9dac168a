/*
 * Tree node whose accept hands itself to the visitor's visitValueInheritanceSpecInherit method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class ValueInheritanceSpecInherit
  extends Node {
  public ValueInheritanceSpecInherit() {
  }

  public void accept(Visitor v) throws VisitorException {
    v.visitValueInheritanceSpecInherit(this);
  }


}
