/*
 * Tree node whose accept hands itself to the visitor's visitSwitchTypeSpec method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class SwitchTypeSpec extends Node
{
  public void accept(Visitor v) throws VisitorException
  {
    v.visitSwitchTypeSpec(this);
  }
}
