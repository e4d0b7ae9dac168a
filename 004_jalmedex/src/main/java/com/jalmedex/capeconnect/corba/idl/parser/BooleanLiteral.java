/*
 * Literal holding a boolean value, false by default; the constructor tags the inherited type field
 * as BOOLEAN so callers can branch on it.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class BooleanLiteral extends Literal {
	public boolean value = false;
	public BooleanLiteral() { type=BOOLEAN; }
	public void accept(Visitor v) throws VisitorException { v.visitBooleanLiteral(this); }
}
