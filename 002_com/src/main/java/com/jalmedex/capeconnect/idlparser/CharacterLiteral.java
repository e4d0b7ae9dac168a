/*
 * Literal node whose constructor tags it CHARACTER, holding one char value that defaults to the
 * null character.
 */
package com.jalmedex.capeconnect.idlparser;

public class CharacterLiteral extends Literal
{
	public char value = '\0';

  public CharacterLiteral()
  {
    type = Literal.CHARACTER;
  }

  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitCharacterLiteral(this);
  }
}
