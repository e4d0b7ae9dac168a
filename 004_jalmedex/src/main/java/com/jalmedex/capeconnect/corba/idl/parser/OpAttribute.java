/*
 * Fieldless node; accept passes it to the visitor's visitOpAttribute method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class OpAttribute extends Node {
	public void accept(Visitor v) throws VisitorException { v.visitOpAttribute(this); }
}
