/*
 * Fieldless node; accept passes it to the visitor's visitInitParamAttribute method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class InitParamAttribute extends Node {
	public void accept(Visitor v) throws VisitorException { v.visitInitParamAttribute(this); }
}
