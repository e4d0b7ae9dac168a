/*
 * Parse-tree node whose accept passes itself to the visitor's visitMember.
 */
package com.jalmedex.capeconnect.idlparser;

public class Member extends Node
{
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitMember(this);
  }
}
