/*
 * Parse-tree node whose accept passes itself to the visitor's visitInterfaceName.
 */
package com.jalmedex.capeconnect.idlparser;

public class InterfaceName extends Node
{
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitInterfaceName(this);
  }
}
