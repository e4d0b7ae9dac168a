/*
 * Parse-tree node whose accept passes itself to the visitor's visitIntegerType.
 */
package com.jalmedex.capeconnect.idlparser;

public class IntegerType extends Node
{
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitIntegerType(this);
  }
}
