/*
 * Tree node whose accept hands itself to the visitor's visitUnsignedShortInt method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class UnsignedShortInt extends Node
{
  public void accept(Visitor v) throws VisitorException
  {
    v.visitUnsignedShortInt(this);
  }


}
