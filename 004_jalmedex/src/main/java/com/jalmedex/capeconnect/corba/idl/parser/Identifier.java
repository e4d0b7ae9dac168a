/*
 * Node carrying a name, which starts null; accept calls the visitor's visitIdentifier.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class Identifier extends Node {
	public String name;
	public void accept(Visitor v) throws VisitorException { v.visitIdentifier(this); }
}
