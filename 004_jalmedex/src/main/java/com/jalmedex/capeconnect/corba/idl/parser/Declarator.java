/*
 * Fieldless node; accept passes it to the visitor's visitDeclarator method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class Declarator extends Node {
	public void accept(Visitor v) throws VisitorException { v.visitDeclarator(this); }
}
