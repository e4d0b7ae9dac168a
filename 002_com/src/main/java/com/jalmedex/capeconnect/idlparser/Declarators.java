/*
 * Parse-tree node whose accept passes itself to the visitor's visitDeclarators.
 */
package com.jalmedex.capeconnect.idlparser;

public class Declarators extends Node
{
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitDeclarators(this);
  }
}
