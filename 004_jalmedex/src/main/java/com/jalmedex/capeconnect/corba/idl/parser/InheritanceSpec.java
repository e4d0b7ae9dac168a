/*
 * Fieldless node; accept passes it to the visitor's visitInheritanceSpec method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class InheritanceSpec extends Node {
	public void accept(Visitor v) throws VisitorException { v.visitInheritanceSpec(this); }
}
