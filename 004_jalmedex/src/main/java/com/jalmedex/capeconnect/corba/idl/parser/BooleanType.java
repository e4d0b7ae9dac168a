/*
 * Fieldless node; accept passes it to the visitor's visitBooleanType method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class BooleanType extends Node {
	public void accept(Visitor v) throws VisitorException { v.visitBooleanType(this); }
}
