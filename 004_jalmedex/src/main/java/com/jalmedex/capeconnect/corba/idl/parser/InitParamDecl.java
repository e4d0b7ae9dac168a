/*
 * Fieldless node; accept passes it to the visitor's visitInitParamDecl method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class InitParamDecl extends Node {
	public void accept(Visitor v) throws VisitorException { v.visitInitParamDecl(this); }
}
