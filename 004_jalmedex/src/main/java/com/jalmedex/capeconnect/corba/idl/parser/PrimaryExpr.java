/*
 * Fieldless node that extends Node directly, not Expr; accept calls visitPrimaryExpr.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class PrimaryExpr extends Node {
	public void accept(Visitor v) throws VisitorException { v.visitPrimaryExpr(this); }
}
