/*
 * Expression node whose accept passes itself to the visitor's visitAndExpr.
 */
package com.jalmedex.capeconnect.idlparser;

public class AndExpr extends Expr
{
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitAndExpr(this);
  }
}
