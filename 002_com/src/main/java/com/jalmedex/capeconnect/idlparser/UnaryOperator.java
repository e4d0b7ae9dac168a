/*
 * Node carrying an operator code in op (PLUS, MINUS or TILDE, default PLUS); accept calls
 * visitUnaryOperator.
 */
package com.jalmedex.capeconnect.idlparser;

public class UnaryOperator extends Node {

  public static final int PLUS = 0;
  public static final int MINUS = 1;
  public static final int TILDE = 2;

  public int op = PLUS;

  public UnaryOperator() {
    super();
  }

  public void accept(Visitor v) throws VisitorException {
    v.visitUnaryOperator(this);
  }
}
