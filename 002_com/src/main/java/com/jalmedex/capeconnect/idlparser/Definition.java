/*
 * Parse-tree node whose accept passes itself to the visitor's visitDefinition.
 */
package com.jalmedex.capeconnect.idlparser;

public class Definition extends Node
{
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitDefinition(this);
  }
}
