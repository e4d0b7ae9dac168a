/*
 * Node carrying a name and an isAbstract flag, null and false by default; accept calls
 * visitInterfaceHeader.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class InterfaceHeader extends Node {
	public boolean isAbstract = false;
	public String name = null;
	public void accept(Visitor v) throws VisitorException { v.visitInterfaceHeader(this); }
}
