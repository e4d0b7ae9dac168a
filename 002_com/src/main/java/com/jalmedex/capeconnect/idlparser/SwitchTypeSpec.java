/*
 * Parse-tree node whose accept passes itself to the visitor's visitSwitchTypeSpec.
 */
package com.jalmedex.capeconnect.idlparser;

public class SwitchTypeSpec extends Node
{
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitSwitchTypeSpec(this);
  }
}
