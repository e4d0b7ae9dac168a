/*
 * Literal node tagged FIXEDPT, holding its value as a double plus leading and trailing zero counts
 * kept beside it.
 */
package com.jalmedex.capeconnect.idlparser;

public class FixedPtLiteral extends Literal
{
	public double value = 0.0d;
	public long leadingZeros = 0L;
	public long trailingZeros = 0L;

  public FixedPtLiteral()
  {
    type = Literal.FIXEDPT;
  }

  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitFixedPtLiteral(this);
  }
}
