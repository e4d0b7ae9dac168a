/*
 * Fieldless node; accept passes it to the visitor's visitCharType method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class CharType extends Node {
	public void accept(Visitor v) throws VisitorException { v.visitCharType(this); }
}
