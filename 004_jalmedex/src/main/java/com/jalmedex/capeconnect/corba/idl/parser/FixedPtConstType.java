/*
 * Fieldless node; accept passes it to the visitor's visitFixedPtConstType method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class FixedPtConstType extends Node {
	public void accept(Visitor v) throws VisitorException { v.visitFixedPtConstType(this); }
}
