/*
 * Node whose attr field is IN, OUT or INOUT, and stays UNKNOWN, which is 0, until a value is
 * assigned; accept calls visitParamAttribute.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class ParamAttribute extends Node {
	public static final int UNKNOWN=0;
	public static final int IN=1;
	public static final int OUT=2;
	public static final int INOUT=3;
	public int attr = UNKNOWN;
	public void accept(Visitor v) throws VisitorException { v.visitParamAttribute(this); }
}
