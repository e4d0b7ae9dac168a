/*
 * Fieldless node; accept passes it to the visitor's visitObjectType method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class ObjectType extends Node {
	public void accept(Visitor v) throws VisitorException { v.visitObjectType(this); }
}
