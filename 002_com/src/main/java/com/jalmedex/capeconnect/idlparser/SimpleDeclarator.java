/*
 * Parse-tree node with a name that stays null until set; it dispatches to visitSimpleDeclarator.
 */
package com.jalmedex.capeconnect.idlparser;

public class SimpleDeclarator extends Node
{
	public String name = null;
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitSimpleDeclarator(this);
  }
}
