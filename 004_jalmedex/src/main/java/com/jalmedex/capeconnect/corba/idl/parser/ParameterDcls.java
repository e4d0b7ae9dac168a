/*
 * Fieldless node; accept passes it to the visitor's visitParameterDcls method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class ParameterDcls extends Node {
	public void accept(Visitor v) throws VisitorException { v.visitParameterDcls(this); }
}
