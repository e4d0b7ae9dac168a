/*
 * Parse-tree node whose accept passes itself to the visitor's visitOctetType.
 */
package com.jalmedex.capeconnect.idlparser;

public class OctetType extends Node
{
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitOctetType(this);
  }
}
