/*
 * Parse-tree node whose accept passes itself to the visitor's visitSequenceType.
 */
package com.jalmedex.capeconnect.idlparser;

public class SequenceType extends Node
{
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitSequenceType(this);
  }
}
