/*
 * Type node whose type field is FLOAT, DOUBLE or LDOUBLE and starts as DOUBLE; this field is its
 * own and unrelated to Literal's type codes.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class FloatingPtType extends Node {
	public static final int FLOAT=0;
	public static final int DOUBLE=1;
	public static final int LDOUBLE=2;
	public int type = DOUBLE;
	public void accept(Visitor v) throws VisitorException { v.visitFloatingPtType(this); }
}
