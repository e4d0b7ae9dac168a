/*
 * Fieldless node; accept passes it to the visitor's visitInterfaceDcl method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class InterfaceDcl extends Node {
	public void accept(Visitor v) throws VisitorException { v.visitInterfaceDcl(this); }
}
