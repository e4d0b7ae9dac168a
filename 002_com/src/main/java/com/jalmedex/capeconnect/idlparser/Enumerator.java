/*
 * Parse-tree node with a name that stays null until set; it dispatches to visitEnumerator.
 */
package com.jalmedex.capeconnect.idlparser;

public class Enumerator extends Node
{
	public String name = null;
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitEnumerator(this);
  }
}
