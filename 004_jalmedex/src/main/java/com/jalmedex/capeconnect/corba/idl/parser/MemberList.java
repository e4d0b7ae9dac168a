/*
 * Fieldless node; accept passes it to the visitor's visitMemberList method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class MemberList extends Node {
	public void accept(Visitor v) throws VisitorException { v.visitMemberList(this); }
}
