/*
 * Expression node whose op field picks PLUS or MINUS, starting as PLUS; accept calls the visitor's
 * visitAddExpr.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class AddExpr extends Expr {
	public static final int PLUS=0;
	public static final int MINUS=1;
	public int op = PLUS;

	public void accept(Visitor v) throws VisitorException { v.visitAddExpr(this); }
}
