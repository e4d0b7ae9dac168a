/*
 * Literal node holding a String value, null until set; the constructor sets the type code to 3.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class StringLiteral extends Literal
{
  public String value = null;

  public StringLiteral()
  {
    type = 3;
  }

  public void accept(Visitor v) throws VisitorException
  {
    v.visitStringLiteral(this);
  }
}
