/*
 * Literal holding a double value, initially 0.0; the constructor tags the inherited type field as
 * FLOATINGPT.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class FloatingPtLiteral extends Literal {
	public double value = 0.0;
	public FloatingPtLiteral() { type=FLOATINGPT; }
	public void accept(Visitor v) throws VisitorException { v.visitFloatingPtLiteral(this); }
}
