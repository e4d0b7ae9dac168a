/*
 * Parse-tree node whose accept passes itself to the visitor's visitSwitchBody.
 */
package com.jalmedex.capeconnect.idlparser;

public class SwitchBody extends Node
{
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitSwitchBody(this);
  }
}
