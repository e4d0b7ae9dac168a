/*
 * Parse-tree node with an isDefault flag that starts false; it dispatches to visitCaseLabel.
 */
package com.jalmedex.capeconnect.idlparser;

public class CaseLabel extends Node
{
	public boolean isDefault = false;
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitCaseLabel(this);
  }
}
