/*
 * Parse-tree node whose accept passes itself to the visitor's visitFixedPtType.
 */
package com.jalmedex.capeconnect.idlparser;

public class FixedPtType extends Node
{
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitFixedPtType(this);
  }
}
