/*
 * Node with an isRoot flag and a name that starts as an empty string rather than null.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class ScopedName extends Node {
	public boolean isRoot = false;
	public String name = "";
	public void accept(Visitor v) throws VisitorException { v.visitScopedName(this); }
}
