/*
 * Literal holding a long value, initially 0; the constructor tags the inherited type field as
 * INTEGER.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class IntegerLiteral extends Literal {
	public long value = 0;
	public IntegerLiteral() { type=INTEGER; }
	public void accept(Visitor v) throws VisitorException { v.visitIntegerLiteral(this); }
}
