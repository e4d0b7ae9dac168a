/*
 * Parse-tree node whose accept passes itself to the visitor's visitExport.
 */
package com.jalmedex.capeconnect.idlparser;

public class Export extends Node
{
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitExport(this);
  }
}
