/*
 * Fieldless node; accept passes it to the visitor's visitInitParamDecls method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class InitParamDecls extends Node {
	public void accept(Visitor v) throws VisitorException { v.visitInitParamDecls(this); }
}
