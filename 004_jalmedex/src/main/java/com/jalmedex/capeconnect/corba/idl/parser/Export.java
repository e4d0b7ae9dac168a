/*
 * Fieldless node; accept passes it to the visitor's visitExport method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class Export extends Node {
	public void accept(Visitor v) throws VisitorException { v.visitExport(this); }
}
