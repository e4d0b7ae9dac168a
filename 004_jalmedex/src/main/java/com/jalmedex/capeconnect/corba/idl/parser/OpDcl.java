/*
 * Node with an isOneway flag and a name, false and null by default; accept calls visitOpDcl.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class OpDcl extends Node {
	public boolean isOneway = false;
	public String name = null;
	public void accept(Visitor v) throws VisitorException { v.visitOpDcl(this); }
}
