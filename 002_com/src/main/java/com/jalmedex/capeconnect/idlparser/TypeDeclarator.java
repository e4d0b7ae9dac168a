/*
 * Parse-tree node that passes itself to Visitor.visitTypeDeclarator when accept runs.
 */
package com.jalmedex.capeconnect.idlparser;

public class TypeDeclarator extends Node {
	
  public TypeDeclarator() {
    super();
  }

  public void accept(Visitor v) throws VisitorException {
    v.visitTypeDeclarator(this);
  }
}
