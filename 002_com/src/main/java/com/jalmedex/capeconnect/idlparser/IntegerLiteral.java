/*
 * Literal node whose constructor tags it INTEGER, holding a long value that defaults to 0.
 */
package com.jalmedex.capeconnect.idlparser;

public class IntegerLiteral extends Literal
{
	public long value = 0;

  public IntegerLiteral()
  {
    type = Literal.INTEGER;
  }

  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitIntegerLiteral(this);
  }
}
