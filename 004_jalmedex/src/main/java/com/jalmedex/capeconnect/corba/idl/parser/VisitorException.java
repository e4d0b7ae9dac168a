/*
 * Checked exception from visitor code that can carry the offending node and a reason.
 */
package com.jalmedex.capeconnect.corba.idl.parser;

public class VisitorException extends Exception
{
  public Node node = null;
  public String reason = "";

  public VisitorException() { node = null; reason = ""; }
  public VisitorException(Node n) { node = n; reason = ""; }
  public VisitorException(String s) { node = null; reason = s; }
  public VisitorException(Node n, String s) { node = n; reason = s; }

  public String getMessage()
  {
    StringBuffer sb = new StringBuffer();
    if (node != null) {
      sb.append("Visitor Exception: line ").append(node.lineNo);
      sb.append(", column ").append(node.columnNo).append(": ");
      sb.append(reason).append(".");
    }
    else
      sb.append("Visitor Exception (unknown position): ").append(reason);

    return sb.toString();
  }
}
