/*
 * Fieldless node; accept passes it to the visitor's visitInterfacex method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class Interfacex extends Node {
	public void accept(Visitor v) throws VisitorException { v.visitInterfacex(this); }
}
