/*
 * Parse-tree node whose accept passes itself to the visitor's visitSignedInt.
 */
package com.jalmedex.capeconnect.idlparser;

public class SignedInt extends Node
{
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitSignedInt(this);
  }
}
