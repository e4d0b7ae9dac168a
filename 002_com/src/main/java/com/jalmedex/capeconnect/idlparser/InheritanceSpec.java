/*
 * Parse-tree node whose accept passes itself to the visitor's visitInheritanceSpec.
 */
package com.jalmedex.capeconnect.idlparser;

public class InheritanceSpec extends Node
{
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitInheritanceSpec(this);
  }
}
