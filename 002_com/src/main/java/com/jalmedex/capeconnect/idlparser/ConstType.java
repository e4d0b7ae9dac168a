/*
 * Parse-tree node whose accept passes itself to the visitor's visitConstType.
 */
package com.jalmedex.capeconnect.idlparser;

public class ConstType extends Node
{
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitConstType(this);
  }
}
