/*
 * Parse-tree node whose accept passes itself to the visitor's visitPositiveIntConst.
 */
package com.jalmedex.capeconnect.idlparser;

public class PositiveIntConst extends Node
{
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitPositiveIntConst(this);
  }
}
