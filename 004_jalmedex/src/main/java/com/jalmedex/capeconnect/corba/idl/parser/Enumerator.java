/*
 * Node with a name field, null until set; accept calls visitEnumerator.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class Enumerator extends Node {
	public String name = null;
	public void accept(Visitor v) throws VisitorException { v.visitEnumerator(this); }
}
