/*
 * Expression node whose op field picks MULT (0), DIV (1) or MOD (2), and defaults to MULT.
 */
package com.jalmedex.capeconnect.idlparser;

public class MultExpr extends Expr
{
  public static final int MULT = 0;
  public static final int DIV = 1;
  public static final int MOD = 2;
	public int op = MULT;
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitMultExpr(this);
  }
}
