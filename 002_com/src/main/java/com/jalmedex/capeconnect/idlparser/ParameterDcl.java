/*
 * Parse-tree node whose accept passes itself to the visitor's visitParameterDcl.
 */
package com.jalmedex.capeconnect.idlparser;

public class ParameterDcl extends Node
{
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitParameterDcl(this);
  }
}
