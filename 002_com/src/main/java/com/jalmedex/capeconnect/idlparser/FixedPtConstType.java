/*
 * Parse-tree node whose accept passes itself to the visitor's visitFixedPtConstType.
 */
package com.jalmedex.capeconnect.idlparser;

public class FixedPtConstType extends Node
{
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitFixedPtConstType(this);
  }
}
