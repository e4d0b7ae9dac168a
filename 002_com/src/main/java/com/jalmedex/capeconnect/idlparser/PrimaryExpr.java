/*
 * Parse-tree node whose accept passes itself to the visitor's visitPrimaryExpr.
 */
package com.jalmedex.capeconnect.idlparser;

public class PrimaryExpr extends Node
{
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitPrimaryExpr(this);
  }
}
