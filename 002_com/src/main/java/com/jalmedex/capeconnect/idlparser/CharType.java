/*
 * Parse-tree node whose accept passes itself to the visitor's visitCharType.
 */
package com.jalmedex.capeconnect.idlparser;

public class CharType extends Node
{
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitCharType(this);
  }
}
