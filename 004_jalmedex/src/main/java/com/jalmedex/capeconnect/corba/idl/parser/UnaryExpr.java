/*
 * Tree node whose accept hands itself to the visitor's visitUnaryExpr method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class UnaryExpr extends Node
{
  public void accept(Visitor v) throws VisitorException
  {
    v.visitUnaryExpr(this);
  }
}
