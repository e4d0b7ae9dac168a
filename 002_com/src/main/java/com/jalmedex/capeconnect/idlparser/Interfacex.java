/*
 * Parse-tree node whose accept passes itself to the visitor's visitInterfacex.
 */
package com.jalmedex.capeconnect.idlparser;

public class Interfacex extends Node
{
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitInterfacex(this);
  }
}
