/*
 * Tree node whose accept hands itself to the visitor's visitSwitchBody method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class SwitchBody
  extends Node {
  public SwitchBody() {
  }

  public void accept(Visitor v) throws VisitorException {
    v.visitSwitchBody(this);
  }


}
