/*
 * Parse-tree node whose attr field is UNKNOWN (0) until it is set to IN (1), OUT (2) or INOUT (3);
 * it dispatches to visitParamAttribute.
 */
package com.jalmedex.capeconnect.idlparser;

public class ParamAttribute extends Node
{
  public static final int UNKNOWN = 0;
  public static final int IN = 1;
  public static final int OUT = 2;
  public static final int INOUT = 3;
	public int attr = UNKNOWN;

  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitParamAttribute(this);
  }
}
