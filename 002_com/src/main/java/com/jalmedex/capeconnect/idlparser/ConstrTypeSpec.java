/*
 * Parse-tree node whose accept passes itself to the visitor's visitConstrTypeSpec.
 */
package com.jalmedex.capeconnect.idlparser;

public class ConstrTypeSpec extends Node
{
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitConstrTypeSpec(this);
  }
}
