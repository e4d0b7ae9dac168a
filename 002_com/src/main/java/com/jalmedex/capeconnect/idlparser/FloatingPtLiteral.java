/*
 * Literal node whose constructor tags it FLOATINGPT, holding a double value that defaults to 0.0.
 */
package com.jalmedex.capeconnect.idlparser;

public class FloatingPtLiteral extends Literal
{
	public double value = 0.0d;

  public FloatingPtLiteral()
  {
    type = Literal.FLOATINGPT;
  }

  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitFloatingPtLiteral(this);
  }
}
