/*
 * Parse-tree node with an isVoid flag that defaults to false; it dispatches to visitOpTypeSpec.
 */
package com.jalmedex.capeconnect.idlparser;

public class OpTypeSpec extends Node
{
  public boolean isVoid = false;
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitOpTypeSpec(this);
  }
}
