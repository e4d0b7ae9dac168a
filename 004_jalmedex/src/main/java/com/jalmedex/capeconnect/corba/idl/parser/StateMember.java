/*
 * Tree node whose visibility field holds PRIVATE or PUBLIC and starts as PUBLIC.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class StateMember
  extends Node
{
  public static final int PRIVATE = 0;
  public static final int PUBLIC = 1;
  public int visibility = PUBLIC;
  public StateMember() {}
  
  public void accept(Visitor v) throws VisitorException {
    v.visitStateMember(this);
  }
}
