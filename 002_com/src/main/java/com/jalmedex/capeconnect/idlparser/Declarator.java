/*
 * Parse-tree node whose accept passes itself to the visitor's visitDeclarator.
 */
package com.jalmedex.capeconnect.idlparser;

public class Declarator extends Node
{
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitDeclarator(this);
  }
}
