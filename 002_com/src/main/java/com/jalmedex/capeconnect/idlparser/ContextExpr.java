/*
 * Parse-tree node whose accept passes itself to the visitor's visitContextExpr.
 */
package com.jalmedex.capeconnect.idlparser;

public class ContextExpr extends Node
{
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitContextExpr(this);
  }
}
