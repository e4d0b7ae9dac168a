/*
 * Node with a name field, null until set; accept calls visitModule.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class Module extends Node {
	public String name = null;
	public void accept(Visitor v) throws VisitorException { v.visitModule(this); }
}
