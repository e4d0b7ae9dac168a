/*
 * Expression node whose op is MULT, DIV or MOD, starting as MULT; accept calls visitMultExpr.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class MultExpr extends Expr {
	public static final int MULT=0;
	public static final int DIV=1;
	public static final int MOD=2;
	public int op = MULT;
	public void accept(Visitor v) throws VisitorException { v.visitMultExpr(this); }
}
