/*
 * Parse-tree node whose accept passes itself to the visitor's visitSignedShortInt.
 */
package com.jalmedex.capeconnect.idlparser;

public class SignedShortInt extends Node
{
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitSignedShortInt(this);
  }
}
