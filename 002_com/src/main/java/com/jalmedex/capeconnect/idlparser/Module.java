/*
 * Parse-tree node with a name that stays null until set; it dispatches to visitModule.
 */
package com.jalmedex.capeconnect.idlparser;

public class Module extends Node
{
	public String name = null;
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitModule(this);
  }
}
