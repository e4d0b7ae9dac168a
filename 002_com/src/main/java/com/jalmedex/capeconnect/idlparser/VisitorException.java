/*
 * Checked exception for stopping a tree walk, carrying an optional Node and a reason string;
 * getMessage reports the node's position when a node is present.
 */
package com.jalmedex.capeconnect.idlparser;

public class VisitorException extends Exception {

  public Node node;
  public String reason;

  public VisitorException() {
    super();
    node = null;
    reason = "";
  }

  public VisitorException(Node n) {
    super();
    node = n;
    reason = "";
  }

  public VisitorException(String s) {
    super();
    node = null;
    reason = s;
  }

  public VisitorException(Node n, String s) {
    super();
    node = n;
    reason = s;
  }

  public String getMessage() {
    if (node != null)
      return "Visitor Exception: line " + node.lineNo + ", column " + node.columnNo + ": " + reason + ".";
    else
      return "Visitor Exception (unknown position): " + reason;
  }
}
