/*
 * Tree node whose accept hands itself to the visitor's visitWideStringType method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class WideStringType extends Node
{
  public void accept(Visitor v) throws VisitorException
  {
    v.visitWideStringType(this);
  }

}
