/*
 * Parse-tree node whose accept passes itself to the visitor's visitInitParamDecls.
 */
package com.jalmedex.capeconnect.idlparser;

public class InitParamDecls extends Node
{
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitInitParamDecls(this);
  }
}
