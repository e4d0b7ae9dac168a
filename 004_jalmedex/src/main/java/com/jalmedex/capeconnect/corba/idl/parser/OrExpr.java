/*
 * Fieldless expression node; accept passes it to the visitor's visitOrExpr method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class OrExpr extends Expr {
	public void accept(Visitor v) throws VisitorException { v.visitOrExpr(this); }
}
