/*
 * Tree node with a name, null by default, that is dispatched to visitStructType.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class StructType extends Node
{
  public String name = null;

  public void accept(Visitor v) throws VisitorException
  {
    v.visitStructType(this);
  }

}
