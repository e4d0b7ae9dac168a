/*
 * Parse-tree node carrying a name that stays null until set; it dispatches to
 * visitArrayDeclarator.
 */
package com.jalmedex.capeconnect.idlparser;

public class ArrayDeclarator extends Node
{
	public String name = null;
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitArrayDeclarator(this);
  }
}
