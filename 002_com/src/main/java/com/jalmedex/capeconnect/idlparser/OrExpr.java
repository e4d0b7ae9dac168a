/*
 * Expression node whose accept passes itself to the visitor's visitOrExpr.
 */
package com.jalmedex.capeconnect.idlparser;

public class OrExpr extends Expr
{
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitOrExpr(this);
  }
}
