/*
 * Parse-tree expression node whose op field takes PLUS (0) or MINUS (1), and defaults to PLUS.
 */
package com.jalmedex.capeconnect.idlparser;

public class AddExpr extends Expr
{
  public static final int PLUS = 0;
  public static final int MINUS = 1;
  public int op = 0;
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitAddExpr(this);
  }
}
