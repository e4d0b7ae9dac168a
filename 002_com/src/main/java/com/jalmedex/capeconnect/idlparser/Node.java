/*
 * Base of every parse-tree node, holding a parent link, an ordered singly linked child list with a
 * tail pointer, a child count and a source line and column; subclasses must implement accept.
 */
package com.jalmedex.capeconnect.idlparser;

public abstract class Node
{
      public Node parent;
      public NodeList list = null, tail;
      public long numChildren = 0;
      public long lineNo = 0;
      public long columnNo = 0;
	  public class NodeList { public Node node; public NodeList next; }

  /**
   * Appends in constant time through tail, so children keep their insertion order; the first call
   * sets both list and tail.
   */
  public void addChild(Node n)
  {
    NodeList nl = new NodeList();
    if (list == null)
    {
      list = nl;
    }
    else
    {
      tail.next = nl;
    }
    tail = nl;
    nl.next = null;
    nl.node = n;
    // Resets n's parent without removing n from any list it was already in.
    n.parent = this;
    numChildren++;
  }

  public abstract void accept(Visitor visitor) throws VisitorException;
}
