/*
 * Expression node whose op field picks RSHIFT (0) or LSHIFT (1), and defaults to RSHIFT.
 */
package com.jalmedex.capeconnect.idlparser;

public class ShiftExpr extends Expr
{
  public static final int RSHIFT = 0;
  public static final int LSHIFT = 1;
	public int op = RSHIFT;
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitShiftExpr(this);
  }
}
