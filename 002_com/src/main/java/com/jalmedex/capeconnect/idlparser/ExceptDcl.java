/*
 * Parse-tree node with a name that stays null until set; it dispatches to visitExceptDcl.
 */
package com.jalmedex.capeconnect.idlparser;

public class ExceptDcl extends Node
{
	public String name = null;
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitExceptDcl(this);
  }
}
