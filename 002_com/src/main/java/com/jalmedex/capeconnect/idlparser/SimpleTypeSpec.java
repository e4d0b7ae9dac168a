/*
 * Parse-tree node whose accept passes itself to the visitor's visitSimpleTypeSpec.
 */
package com.jalmedex.capeconnect.idlparser;

public class SimpleTypeSpec extends Node
{
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitSimpleTypeSpec(this);
  }
}
