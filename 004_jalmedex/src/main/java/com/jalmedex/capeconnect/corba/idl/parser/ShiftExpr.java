/*
 * Expression node whose op is RSHIFT or LSHIFT, starting as RSHIFT; accept calls visitShiftExpr.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class ShiftExpr extends Expr {
	public static final int RSHIFT=0;
	public static final int LSHIFT=1;
	public int op = RSHIFT;
	public void accept(Visitor v) throws VisitorException { v.visitShiftExpr(this); }
}
