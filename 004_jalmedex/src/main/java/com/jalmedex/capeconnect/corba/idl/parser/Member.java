/*
 * Fieldless node; accept passes it to the visitor's visitMember method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class Member extends Node {
	public void accept(Visitor v) throws VisitorException { v.visitMember(this); }
}
