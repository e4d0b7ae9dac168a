/*
 * Parse-tree node holding a name string; it dispatches to visitIdentifier.
 */
package com.jalmedex.capeconnect.idlparser;

public class Identifier extends Node
{
  public String name;
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitIdentifier(this);
  }
}
