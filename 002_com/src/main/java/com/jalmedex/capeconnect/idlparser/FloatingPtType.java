/*
 * Parse-tree node whose type field picks FLOAT (0), DOUBLE (1) or LDOUBLE (2), and defaults to
 * DOUBLE.
 */
package com.jalmedex.capeconnect.idlparser;

public class FloatingPtType extends Node
{
  public static final int FLOAT = 0;
  public static final int DOUBLE = 1;
  public static final int LDOUBLE = 2;
	public int type = DOUBLE;
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitFloatingPtType(this);
  }
}
