/*
 * Node with a name field, null until set; accept calls visitEnumType.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class EnumType extends Node {
	public String name = null;
	public void accept(Visitor v) throws VisitorException { v.visitEnumType(this); }
}
