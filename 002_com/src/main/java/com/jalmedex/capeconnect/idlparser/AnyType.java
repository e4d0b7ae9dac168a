/*
 * Parse-tree node whose accept passes itself to the visitor's visitAnyType.
 */
package com.jalmedex.capeconnect.idlparser;

public class AnyType extends Node
{
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitAnyType(this);
  }
}
