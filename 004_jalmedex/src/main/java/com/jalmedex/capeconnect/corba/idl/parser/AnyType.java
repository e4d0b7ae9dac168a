/*
 * Fieldless node; accept hands it to the visitor's visitAnyType method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class AnyType extends Node {
	public void accept(Visitor v) throws VisitorException { v.visitAnyType(this); }
}
