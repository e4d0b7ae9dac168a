/*
 * Literal that sets the inherited type to 7 and keeps a null String value until one is assigned;
 * accept calls visitWideStringLiteral.
 */
package com.jalmedex.capeconnect.idlparser;

public class WideStringLiteral extends Literal {

  public String value = null;

  public WideStringLiteral() {
    super();
    type = 7;
    value = null;
  }

  public void accept(Visitor v) throws VisitorException {
    v.visitWideStringLiteral(this);
  }
}
