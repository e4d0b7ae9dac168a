/*
 * Parse-tree node whose accept passes itself to the visitor's visitInitParamDecl.
 */
package com.jalmedex.capeconnect.idlparser;

public class InitParamDecl extends Node
{
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitInitParamDecl(this);
  }
}
