/*
 * Tree node whose accept hands itself to the visitor's visitXorExpr method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class XorExpr
  extends Node {
  public XorExpr() {
  }

  public void accept(Visitor v) throws VisitorException {
    v.visitXorExpr(this);
  }


}
