/*
 * Parse-tree node with an isAbstract flag, false by default, and a null name until set; it
 * dispatches to visitForwardDcl.
 */
package com.jalmedex.capeconnect.idlparser;

public class ForwardDcl extends Node
{
	public boolean isAbstract = false;
	public String name = null;

  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitForwardDcl(this);
  }
}
