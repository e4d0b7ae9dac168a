/*
 * Tree node whose accept hands itself to the visitor's visitUnsignedLongInt method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class UnsignedLongInt extends Node
{
  public void accept(Visitor v) throws VisitorException
  {
    v.visitUnsignedLongInt(this);
  }


}
