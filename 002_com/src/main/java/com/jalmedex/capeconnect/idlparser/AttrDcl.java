/*
 * Parse-tree node with an isReadonly flag that defaults to false; it dispatches to visitAttrDcl.
 */
package com.jalmedex.capeconnect.idlparser;

public class AttrDcl extends Node
{
  public boolean isReadonly = false;
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitAttrDcl(this);
  }
}
