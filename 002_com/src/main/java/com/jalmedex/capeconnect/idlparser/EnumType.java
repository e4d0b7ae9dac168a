/*
 * Parse-tree node with a name that stays null until set; it dispatches to visitEnumType.
 */
package com.jalmedex.capeconnect.idlparser;

public class EnumType extends Node
{
	public String name = null;
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitEnumType(this);
  }
}
