/*
 * Expression node for literals, whose type field holds one of the kind constants below; each
 * literal subclass shown sets that tag in its constructor.
 */
package com.jalmedex.capeconnect.idlparser;

public class Literal extends Expr
{
	/**
	 * A plain Literal that nobody assigns keeps the int default 0, which equals UNKNOWN.
	 */
	public int type;

	public static final int UNKNOWN = 0;
	public static final int INTEGER = 1;
	public static final int FLOATINGPT = 2;
	public static final int STRING = 3;
	public static final int CHARACTER = 4;
	public static final int BOOLEAN = 5;
	public static final int FIXEDPT = 6;
	public static final int WSTRING = 7;
	public static final int WCHARACTER = 8;

  public void accept(Visitor visitor) throws VisitorException
  {
    visitor.visitLiteral(this);
  }
}
