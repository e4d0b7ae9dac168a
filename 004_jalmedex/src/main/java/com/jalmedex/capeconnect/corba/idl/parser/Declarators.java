/*
 * Fieldless node; accept passes it to the visitor's visitDeclarators method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class Declarators extends Node {
	public void accept(Visitor v) throws VisitorException { v.visitDeclarators(this); }
}
