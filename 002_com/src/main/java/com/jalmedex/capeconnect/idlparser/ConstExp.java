/*
 * Expression node whose accept passes itself to the visitor's visitConstExp.
 */
package com.jalmedex.capeconnect.idlparser;

public class ConstExp extends Expr
{
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitConstExp(this);
  }
}
