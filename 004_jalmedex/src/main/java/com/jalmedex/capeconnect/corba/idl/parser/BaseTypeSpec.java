/*
 * Fieldless node; accept passes it to the visitor's visitBaseTypeSpec method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class BaseTypeSpec extends Node {
	public void accept(Visitor v) throws VisitorException { v.visitBaseTypeSpec(this); }
}
