/*
 * Parse-tree node whose accept passes itself to the visitor's visitComplexDeclarator.
 */
package com.jalmedex.capeconnect.idlparser;

public class ComplexDeclarator extends Node
{
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitComplexDeclarator(this);
  }
}
