/*
 * Tree node whose accept hands itself to the visitor's visitTypeDeclarator method.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class TypeDeclarator extends Node
{
  public void accept(Visitor v) throws VisitorException
  {
    v.visitTypeDeclarator(this);
  }
}
