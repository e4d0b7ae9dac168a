/*
 * Fieldless node that extends Node, not Expr; accept calls visitContextExpr.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class ContextExpr extends Node {
	public void accept(Visitor v) throws VisitorException { v.visitContextExpr(this); }
}
