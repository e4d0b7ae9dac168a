/*
 * Literal node whose constructor tags it BOOLEAN, with a value that defaults to false.
 */
package com.jalmedex.capeconnect.idlparser;

public class BooleanLiteral extends Literal
{
	public boolean value = false;

  public BooleanLiteral()
  {
    type = Literal.BOOLEAN;
  }

  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitBooleanLiteral(this);
  }
}
