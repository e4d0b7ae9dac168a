/*
 * Fieldless node; accept passes it to the visitor's visitSignedInt method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class SignedInt extends Node {
	public void accept(Visitor v) throws VisitorException { v.visitSignedInt(this); }
}
