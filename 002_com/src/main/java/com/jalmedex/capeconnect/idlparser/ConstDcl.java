/*
 * Parse-tree node with a name that stays null until set; it dispatches to visitConstDcl.
 */
package com.jalmedex.capeconnect.idlparser;

public class ConstDcl extends Node
{
  public String name = null;
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitConstDcl(this);
  }
}
