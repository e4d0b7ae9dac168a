/*
 * Fieldless node; accept passes it to the visitor's visitCasex method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class Casex extends Node {
	public void accept(Visitor v) throws VisitorException { v.visitCasex(this); }
}
