/*
 * Node with a name field, null until set; accept calls visitSimpleDeclarator.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class SimpleDeclarator extends Node {
	public String name = null;
	public void accept(Visitor v) throws VisitorException { v.visitSimpleDeclarator(this); }
}
