/*
 * Fieldless node; accept passes it to the visitor's visitSignedShortInt method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class SignedShortInt extends Node {
	public void accept(Visitor v) throws VisitorException { v.visitSignedShortInt(this); }
}
