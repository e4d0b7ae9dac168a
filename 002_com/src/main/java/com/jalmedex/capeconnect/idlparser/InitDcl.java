/*
 * Parse-tree node whose accept passes itself to the visitor's visitInitDcl.
 */
package com.jalmedex.capeconnect.idlparser;

public class InitDcl extends Node
{
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitInitDcl(this);
  }
}
