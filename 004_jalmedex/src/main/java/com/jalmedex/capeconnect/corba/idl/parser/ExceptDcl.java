/*
 * Node with a name field, null until set; accept calls visitExceptDcl.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class ExceptDcl extends Node {
	public String name = null;
	public void accept(Visitor v) throws VisitorException { v.visitExceptDcl(this); }
}
