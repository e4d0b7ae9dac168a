/*
 * Fieldless node; accept passes it to the visitor's visitParamDcl method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class ParamDcl extends Node {
	public void accept(Visitor v) throws VisitorException { v.visitParamDcl(this); }
}
