/*
 * Node with an isReadonly flag, false by default; accept calls visitAttrDcl.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class AttrDcl extends Node {
	public boolean isReadonly = false;
	public void accept(Visitor v) throws VisitorException { v.visitAttrDcl(this); }
}
