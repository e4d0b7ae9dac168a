/*
 * Parse-tree node whose accept passes itself to the visitor's visitParameterDcls.
 */
package com.jalmedex.capeconnect.idlparser;

public class ParameterDcls extends Node
{
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitParameterDcls(this);
  }
}
