/*
 * Fieldless node; accept passes it to the visitor's visitSequenceType method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class SequenceType extends Node {
	public void accept(Visitor v) throws VisitorException { v.visitSequenceType(this); }
}
