/*
 * Fieldless node; accept passes it to the visitor's visitOctetType method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class OctetType extends Node {
	public void accept(Visitor v) throws VisitorException { v.visitOctetType(this); }
}
