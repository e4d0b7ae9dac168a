/*
 * Parse-tree node whose name starts as an empty string rather than null, and whose isRoot flag
 * starts false.
 */
package com.jalmedex.capeconnect.idlparser;

public class ScopedName extends Node
{
        public boolean isRoot = false;
        public String name = "";

  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitScopedName(this);
  }
}
