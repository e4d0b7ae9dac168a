/*
 * Node with a name field, null until set; accept calls the visitor's visitArrayDeclarator.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class ArrayDeclarator extends Node {
	public String name = null;
	public void accept(Visitor v) throws VisitorException { v.visitArrayDeclarator(this); }
}
