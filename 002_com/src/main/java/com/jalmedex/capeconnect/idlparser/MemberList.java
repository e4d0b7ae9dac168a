/*
 * Parse-tree node whose accept passes itself to the visitor's visitMemberList.
 */
package com.jalmedex.capeconnect.idlparser;

public class MemberList extends Node
{
  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitMemberList(this);
  }
}
