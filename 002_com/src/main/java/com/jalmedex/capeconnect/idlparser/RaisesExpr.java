/*
 * Parse-tree node whose accept passes itself to the visitor's visitRaisesExpr.
 */
package com.jalmedex.capeconnect.idlparser;

public class RaisesExpr extends Node
{
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitRaisesExpr(this);
  }
}
