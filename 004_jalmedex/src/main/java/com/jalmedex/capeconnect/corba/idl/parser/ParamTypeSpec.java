/*
 * Fieldless node; accept passes it to the visitor's visitParamTypeSpec method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class ParamTypeSpec extends Node {
	public void accept(Visitor v) throws VisitorException { v.visitParamTypeSpec(this); }
}
