/*
 * Node with an isDefault flag, false until set; accept calls visitCaseLabel.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class CaseLabel extends Node {
	public boolean isDefault = false;
	public void accept(Visitor v) throws VisitorException { v.visitCaseLabel(this); }
}
