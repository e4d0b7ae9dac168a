/*
 * Tree node whose accept hands itself to the visitor's visitUnsignedLongLongInt method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class UnsignedLongLongInt extends Node
{
  public void accept(Visitor v) throws VisitorException
  {
    v.visitUnsignedLongLongInt(this);
  }

}
