/*
 * Parse-tree node with a name that stays null until set; it dispatches to visitStructType.
 */
package com.jalmedex.capeconnect.idlparser;

public class StructType extends Node
{
	public String name = null;
	
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitStructType(this);
  }
}
