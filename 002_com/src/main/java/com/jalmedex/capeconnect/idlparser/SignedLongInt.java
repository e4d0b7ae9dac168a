/*
 * Parse-tree node whose accept passes itself to the visitor's visitSignedLongInt.
 */
package com.jalmedex.capeconnect.idlparser;

public class SignedLongInt extends Node
{
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitSignedLongInt(this);
  }
}
