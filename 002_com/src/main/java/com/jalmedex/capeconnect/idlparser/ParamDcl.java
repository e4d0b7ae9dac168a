/*
 * Parse-tree node whose accept passes itself to the visitor's visitParamDcl.
 */
package com.jalmedex.capeconnect.idlparser;

public class ParamDcl extends Node
{
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitParamDcl(this);
  }
}
