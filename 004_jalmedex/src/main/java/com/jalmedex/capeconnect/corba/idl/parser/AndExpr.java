/*
 * Fieldless expression node; accept hands it to the visitor's visitAndExpr method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class AndExpr extends Expr {
	public void accept(Visitor v) throws VisitorException { v.visitAndExpr(this); }
}
