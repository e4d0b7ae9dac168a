/*
 * Parse-tree node with an isOneway flag, false by default, and a null name until set.
 */
package com.jalmedex.capeconnect.idlparser;

public class OpDcl extends Node
{
 	public boolean isOneway = false;
	public String name = null;

  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitOpDcl(this);
  }
}
