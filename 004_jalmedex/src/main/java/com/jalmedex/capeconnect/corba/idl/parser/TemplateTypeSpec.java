/*
 * Tree node whose accept hands itself to the visitor's visitTemplateTypeSpec method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class TemplateTypeSpec extends Node
{
  public void accept(Visitor v) throws VisitorException
  {
    v.visitTemplateTypeSpec(this);
  }
}
