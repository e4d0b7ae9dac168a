/*
 * Parse-tree node whose accept passes itself to the visitor's visitObjectType.
 */
package com.jalmedex.capeconnect.idlparser;

public class ObjectType extends Node
{
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitObjectType(this);
  }
}
