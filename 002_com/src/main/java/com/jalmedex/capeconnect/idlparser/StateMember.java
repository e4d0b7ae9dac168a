/*
 * Parse-tree node whose visibility field is PRIVATE (0) or PUBLIC (1), and defaults to PUBLIC.
 */
package com.jalmedex.capeconnect.idlparser;

public class StateMember extends Node
{
  public static final int PRIVATE = 0;
  public static final int PUBLIC = 1;
	public int visibility = PUBLIC;
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitStateMember(this);
  }
}
