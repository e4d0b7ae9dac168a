/*
 * Fieldless expression node; accept passes it to the visitor's visitConstExp method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class ConstExp extends Expr {
	public void accept(Visitor v) throws VisitorException { v.visitConstExp(this); }
}
