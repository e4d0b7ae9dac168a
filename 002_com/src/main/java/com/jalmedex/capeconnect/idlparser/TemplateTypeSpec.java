/*
 * Parse-tree node whose accept hands itself to Visitor.visitTemplateTypeSpec, completing the
 * double dispatch.
 */
package com.jalmedex.capeconnect.idlparser;

public class TemplateTypeSpec extends Node {

  public TemplateTypeSpec() {
    super();
  }

  public void accept(Visitor v) throws VisitorException {
    v.visitTemplateTypeSpec(this);
  }
}
