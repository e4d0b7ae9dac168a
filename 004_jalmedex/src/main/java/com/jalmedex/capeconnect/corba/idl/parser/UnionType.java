/*
 * Tree node with a name, null by default, that is dispatched to visitUnionType.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class UnionType extends Node
{
  public String name = null;

  public void accept(Visitor v) throws VisitorException
  {
    v.visitUnionType(this);
  }

}
