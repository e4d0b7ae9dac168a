/*
 * Expression base for literals: the type field holds one of the nine codes from UNKNOWN through
 * WCHARACTER. Subclass constructors such as IntegerLiteral's set it, while a plain Literal keeps
 * UNKNOWN and is dispatched to visitLiteral.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class Literal extends Expr {
	public static final int UNKNOWN=0;
	public static final int INTEGER=1;
	public static final int FLOATINGPT=2;
	public static final int STRING=3;
	public static final int CHARACTER=4;
	public static final int BOOLEAN=5;
	public static final int FIXEDPT=6;
	public static final int WSTRING=7;
	public static final int WCHARACTER=8;
	public int type=UNKNOWN;
	public void accept(Visitor v) throws VisitorException { v.visitLiteral(this); }
}
