/*
 * Tree node whose accept hands itself to the visitor's visitValueInheritanceSpec method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class ValueInheritanceSpec
  extends Node {
  public ValueInheritanceSpec() {
  }

  public void accept(Visitor v) throws VisitorException {
    v.visitValueInheritanceSpec(this);
  }


}
