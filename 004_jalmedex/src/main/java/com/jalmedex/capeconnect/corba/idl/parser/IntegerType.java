/*
 * Fieldless node; accept passes it to the visitor's visitIntegerType method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class IntegerType extends Node {
	public void accept(Visitor v) throws VisitorException { v.visitIntegerType(this); }
}
