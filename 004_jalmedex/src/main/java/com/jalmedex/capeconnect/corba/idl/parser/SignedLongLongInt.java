/*
 * Fieldless node; accept passes it to the visitor's visitSignedLongLongInt method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class SignedLongLongInt extends Node {
	public void accept(Visitor v) throws VisitorException { v.visitSignedLongLongInt(this); }
}
