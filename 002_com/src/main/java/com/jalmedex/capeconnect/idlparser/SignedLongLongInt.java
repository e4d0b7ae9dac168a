/*
 * Parse-tree node whose accept passes itself to the visitor's visitSignedLongLongInt.
 */
package com.jalmedex.capeconnect.idlparser;

public class SignedLongLongInt extends Node
{
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitSignedLongLongInt(this);
  }
}
