/*
 * Tree node whose accept hands itself to the visitor's visitStringType method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class StringType extends Node
{
  public void accept(Visitor v) throws VisitorException
  {
    v.visitStringType(this);
  }
}
