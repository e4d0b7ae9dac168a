/*
 * Fieldless node; accept passes it to the visitor's visitFixedPtType method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class FixedPtType extends Node {
	public void accept(Visitor v) throws VisitorException { v.visitFixedPtType(this); }
}
