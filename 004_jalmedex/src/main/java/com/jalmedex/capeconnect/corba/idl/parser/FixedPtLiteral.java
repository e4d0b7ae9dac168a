/*
 * Literal tagged FIXEDPT by its constructor that stores its number as a double, together with
 * separate counts of leading and trailing zeros, all zero by default.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class FixedPtLiteral extends Literal {
	public double value = 0.0;
	public long leadingZeros = 0;
	public long trailingZeros = 0;
	public FixedPtLiteral() { type=FIXEDPT; }
	public void accept(Visitor v) throws VisitorException { v.visitFixedPtLiteral(this); }
}
