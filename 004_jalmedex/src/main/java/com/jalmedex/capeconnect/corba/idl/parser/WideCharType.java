/*
 * Tree node whose accept hands itself to the visitor's visitWideCharType method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class WideCharType extends Node
{
  public void accept(Visitor v) throws VisitorException
  {
    v.visitWideCharType(this);
  }
}
