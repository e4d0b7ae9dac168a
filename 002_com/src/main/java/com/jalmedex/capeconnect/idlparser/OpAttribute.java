/*
 * Parse-tree node whose accept passes itself to the visitor's visitOpAttribute.
 */
package com.jalmedex.capeconnect.idlparser;

public class OpAttribute extends Node
{
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitOpAttribute(this);
  }
}
