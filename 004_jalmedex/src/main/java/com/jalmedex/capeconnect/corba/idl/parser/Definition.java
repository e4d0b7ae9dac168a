/*
 * Fieldless node; accept passes it to the visitor's visitDefinition method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class Definition extends Node {
	public void accept(Visitor v) throws VisitorException { v.visitDefinition(this); }
}
