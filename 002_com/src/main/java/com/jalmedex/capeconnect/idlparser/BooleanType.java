/*
 * Parse-tree node whose accept passes itself to the visitor's visitBooleanType.
 */
package com.jalmedex.capeconnect.idlparser;

public class BooleanType extends Node
{
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitBooleanType(this);
  }
}
