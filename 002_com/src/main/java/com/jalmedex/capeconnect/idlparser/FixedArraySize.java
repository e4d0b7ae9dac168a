/*
 * Parse-tree node whose accept passes itself to the visitor's visitFixedArraySize.
 */
package com.jalmedex.capeconnect.idlparser;

public class FixedArraySize extends Node
{
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitFixedArraySize(this);
  }
}
