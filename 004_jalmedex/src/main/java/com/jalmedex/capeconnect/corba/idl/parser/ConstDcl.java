/*
 * Node with a name field, null until set; accept calls visitConstDcl.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class ConstDcl extends Node {
	public String name = null;
	public void accept(Visitor v) throws VisitorException { v.visitConstDcl(this); }
}
