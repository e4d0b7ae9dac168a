/*
 * Fieldless node; accept passes it to the visitor's visitComplexDeclarator method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class ComplexDeclarator extends Node {
	public void accept(Visitor v) throws VisitorException { v.visitComplexDeclarator(this); }
}
