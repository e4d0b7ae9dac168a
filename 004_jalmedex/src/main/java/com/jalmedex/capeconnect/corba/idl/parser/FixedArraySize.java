/*
 * Fieldless node; accept passes it to the visitor's visitFixedArraySize method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class FixedArraySize extends Node {
	public void accept(Visitor v) throws VisitorException { v.visitFixedArraySize(this); }
}
