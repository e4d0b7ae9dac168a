/*
 * Literal that sets the inherited type to 8 and starts value at '\0'; accept calls
 * visitWideCharacterLiteral.
 */
package com.jalmedex.capeconnect.idlparser;

public class WideCharacterLiteral extends Literal {

  public char value = '\0';

  public WideCharacterLiteral() {
    super();
    type = 8;
  }

  public void accept(Visitor v) throws VisitorException {
    v.visitWideCharacterLiteral(this);
  }
}
