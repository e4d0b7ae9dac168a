/*
 * Fieldless node; accept passes it to the visitor's visitConstrTypeSpec method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class ConstrTypeSpec extends Node {
	public void accept(Visitor v) throws VisitorException { v.visitConstrTypeSpec(this); }
}
