/*
 * Parse-tree node whose accept passes itself to the visitor's visitInitParamAttribute.
 */
package com.jalmedex.capeconnect.idlparser;

public class InitParamAttribute extends Node
{
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitInitParamAttribute(this);
  }
}
