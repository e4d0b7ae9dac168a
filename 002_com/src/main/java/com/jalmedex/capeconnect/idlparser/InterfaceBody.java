/*
 * Parse-tree node whose accept passes itself to the visitor's visitInterfaceBody.
 */
package com.jalmedex.capeconnect.idlparser;

public class InterfaceBody extends Node
{
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitInterfaceBody(this);
  }
}
