/*
 * Parse-tree node whose accept passes itself to the visitor's visitParamTypeSpec.
 */
package com.jalmedex.capeconnect.idlparser;

public class ParamTypeSpec extends Node
{
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitParamTypeSpec(this);
  }
}
