/*
 * Plain name and value pair that is not a Node and has no accept; the no-argument constructor
 * leaves both fields null.
 */
package com.jalmedex.capeconnect.idlparser;

public class Pragma
{
  public String _name;
  public String _value;

  public Pragma(String n, String v)
  {
    _name = n;
    _value = v;
  }

  public Pragma()
  {
    _name = null;
    _value = null;
  }
}
