/*
 * Literal node holding one char value, zero by default, with the inherited type code set to 8.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class WideCharacterLiteral extends Literal
{
  public char value = 0;

  public WideCharacterLiteral()
  {
    type = 8;
  }

  public void accept(Visitor v) throws VisitorException
  {
    v.visitWideCharacterLiteral(this);
  }
}
