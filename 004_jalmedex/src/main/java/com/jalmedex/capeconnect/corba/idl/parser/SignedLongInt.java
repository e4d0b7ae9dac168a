/*
 * Fieldless node; accept passes it to the visitor's visitSignedLongInt method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class SignedLongInt extends Node {
	public void accept(Visitor v) throws VisitorException { v.visitSignedLongInt(this); }
}
