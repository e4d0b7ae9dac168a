/*
 * Literal node holding a String value, null until set, with the inherited type code set to 7.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class WideStringLiteral extends Literal
{
  public String value = null;

  public WideStringLiteral()
  {
    type = 7;
  }

  public void accept(Visitor v) throws VisitorException
  {
    v.visitWideStringLiteral(this);
  }
}
