/*
 * Fieldless node; accept passes it to the visitor's visitElementSpec method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class ElementSpec extends Node {
	public void accept(Visitor v) throws VisitorException { v.visitElementSpec(this); }
}
