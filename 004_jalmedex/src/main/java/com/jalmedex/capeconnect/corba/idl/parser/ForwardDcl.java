/*
 * Node with an isAbstract flag and a name, false and null until set; accept calls visitForwardDcl.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class ForwardDcl extends Node {
	public boolean isAbstract = false;
	public String name = null;
	public void accept(Visitor v) throws VisitorException { v.visitForwardDcl(this); }
}
