/*
 * Fieldless node; accept passes it to the visitor's visitConstType method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class ConstType extends Node {
	public void accept(Visitor v) throws VisitorException { v.visitConstType(this); }
}
