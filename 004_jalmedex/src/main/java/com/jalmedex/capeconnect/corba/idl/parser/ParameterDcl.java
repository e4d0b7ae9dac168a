/*
 * Fieldless node; accept passes it to the visitor's visitParameterDcl method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class ParameterDcl extends Node {
	public void accept(Visitor v) throws VisitorException { v.visitParameterDcl(this); }
}
