/*
 * Fieldless node; accept passes it to the visitor's visitSpecification method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class Specification extends Node {
	public void accept(Visitor v) throws VisitorException { v.visitSpecification(this); }
}
