/*
 * Tree node whose op field holds PLUS, MINUS or TILDE and starts as PLUS (0); accept calls
 * visitUnaryOperator.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class UnaryOperator extends Node
{
  public static final int PLUS = 0;
  public static final int MINUS = 1;
  public static final int TILDE = 2;
  public int op = 0;

  public void accept(Visitor v) throws VisitorException
  {
    v.visitUnaryOperator(this);
  }
}
