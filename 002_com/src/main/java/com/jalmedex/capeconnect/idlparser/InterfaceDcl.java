/*
 * Parse-tree node whose accept passes itself to the visitor's visitInterfaceDcl.
 */
package com.jalmedex.capeconnect.idlparser;

public class InterfaceDcl extends Node
{
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitInterfaceDcl(this);
  }
}
