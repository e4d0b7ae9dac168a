/*
 * Parse-tree node whose accept passes itself to the visitor's visitCasex.
 */
package com.jalmedex.capeconnect.idlparser;

public class Casex extends Node
{
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitCasex(this);
  }
}
