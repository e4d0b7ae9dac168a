/*
 * Fieldless node; accept passes it to the visitor's visitRaisesExpr method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class RaisesExpr extends Node {
	public void accept(Visitor v) throws VisitorException { v.visitRaisesExpr(this); }
}
