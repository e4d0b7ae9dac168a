/*
 * Parse-tree node whose accept passes itself to the visitor's visitBaseTypeSpec.
 */
package com.jalmedex.capeconnect.idlparser;

public class BaseTypeSpec extends Node
{
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitBaseTypeSpec(this);
  }
}
