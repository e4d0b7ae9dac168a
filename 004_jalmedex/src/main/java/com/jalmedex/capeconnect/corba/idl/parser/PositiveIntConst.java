/*
 * Fieldless node; accept passes it to the visitor's visitPositiveIntConst method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class PositiveIntConst extends Node {
	public void accept(Visitor v) throws VisitorException { v.visitPositiveIntConst(this); }
}
