/*
 * Parse-tree node whose accept passes itself to the visitor's visitElementSpec.
 */
package com.jalmedex.capeconnect.idlparser;

public class ElementSpec extends Node
{
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitElementSpec(this);
  }
}
