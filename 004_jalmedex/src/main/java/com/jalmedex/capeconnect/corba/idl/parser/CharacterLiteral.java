/*
 * Literal holding a char value, initially 0; the constructor tags the inherited type field as
 * CHARACTER.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class CharacterLiteral extends Literal {
	public char value = 0;
	public CharacterLiteral() { type=CHARACTER; }
	public void accept(Visitor v) throws VisitorException { v.visitCharacterLiteral(this); }
}
