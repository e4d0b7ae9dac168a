/*
 * Fieldless node; accept passes it to the visitor's visitInterfaceBody method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class InterfaceBody extends Node {
	public void accept(Visitor v) throws VisitorException { v.visitInterfaceBody(this); }
}
