/*
 * Node with an isVoid flag, false until set; accept calls visitOpTypeSpec.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class OpTypeSpec extends Node {
	public boolean isVoid = false;
	public void accept(Visitor v) throws VisitorException { v.visitOpTypeSpec(this); }
}
