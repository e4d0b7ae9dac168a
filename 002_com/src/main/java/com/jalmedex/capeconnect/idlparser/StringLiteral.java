/*
 * Literal node whose constructor tags it STRING, with a value that stays null until set.
 */
package com.jalmedex.capeconnect.idlparser;

public class StringLiteral extends Literal
{
	public String value = null;

  public StringLiteral()
  {
    type = Literal.STRING;
  }

  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitStringLiteral(this);
  }
}
