/*
 * Fieldless node; accept passes it to the visitor's visitInitDcl method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class InitDcl extends Node {
	public void accept(Visitor v) throws VisitorException { v.visitInitDcl(this); }
}
