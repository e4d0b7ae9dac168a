/*
 * Parse-tree node whose accept passes itself to the visitor's visitSpecification.
 */
package com.jalmedex.capeconnect.idlparser;

public class Specification extends Node
{
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitSpecification(this);
  }
}
