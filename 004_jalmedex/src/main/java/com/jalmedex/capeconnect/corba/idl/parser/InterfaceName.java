/*
 * Fieldless node; accept passes it to the visitor's visitInterfaceName method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class InterfaceName extends Node {
	public void accept(Visitor v) throws VisitorException { v.visitInterfaceName(this); }
}
