/*
 * Abstract base for the tree nodes. It holds a parent link, a source line and column, and its
 * children in a singly linked chain that runs from list to tail.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public abstract class Node {
	public class NodeList {
		public Node node;
		public NodeList next;
	}

	public NodeList list = null;
	public NodeList tail;
	public Node parent;
	public long numChildren = 0;
	public long lineNo = 0;
	public long columnNo = 0;

	/**
	 * Appends at the tail, so children keep their insertion order; tail is read only once list is
	 * non-null. Adding the same node twice links it twice.
	 */
	public void addChild(Node n) {
		NodeList nl = new NodeList();
		if (list == null) list = nl; else tail.next = nl;
		tail = nl;
		nl.next = null;
		nl.node = n;
		n.parent = this;
		numChildren++;
    }
	public abstract void accept(Visitor v) throws VisitorException;
}
