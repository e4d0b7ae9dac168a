/*
 * Tree node whose accept hands itself to the visitor's visitTypeDcl method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class TypeDcl extends Node
{
  public void accept(Visitor v) throws VisitorException
  {
    v.visitTypeDcl(this);
  }
}
