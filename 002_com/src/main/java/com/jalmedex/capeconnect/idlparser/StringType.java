/*
 * Parse-tree node whose accept passes itself to the visitor's visitStringType.
 */
package com.jalmedex.capeconnect.idlparser;

public class StringType extends Node
{
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitStringType(this);
  }
}
