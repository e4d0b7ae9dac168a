/*
 * Fieldless node; accept passes it to the visitor's visitSimpleTypeSpec method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class SimpleTypeSpec extends Node {
	public void accept(Visitor v) throws VisitorException { v.visitSimpleTypeSpec(this); }
}
