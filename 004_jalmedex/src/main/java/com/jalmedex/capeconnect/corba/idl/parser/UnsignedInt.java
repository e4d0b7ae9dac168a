/*
 * Tree node whose accept hands itself to the visitor's visitUnsignedInt method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class UnsignedInt extends Node
{
  public void accept(Visitor v) throws VisitorException
  {
    v.visitUnsignedInt(this);
  }


}
