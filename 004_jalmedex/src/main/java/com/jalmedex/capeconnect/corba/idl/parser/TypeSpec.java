/*
 * Tree node whose accept hands itself to the visitor's visitTypeSpec method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class TypeSpec extends Node
{
  public void accept(Visitor v) throws VisitorException
  {
    v.visitTypeSpec(this);
  }
}
