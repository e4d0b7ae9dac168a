/*
 * Serializable carrier for a requested state name and optional arguments, passed across RMI to
 * moveToNewState.
 */
package com.jalmedex.capeconnect.console.server;

import java.io.Serializable;

public class CCStateCommand implements Serializable
{
  private String state; 
  private String[] args;
  public CCStateCommand(String newState)
  {
    this.state = null;
    this.args = null;
    this.state = newState;
  }
  public CCStateCommand()
  {
    this.state = null;
    this.args = null;
  }
  public String toString()
  {
    // Joins the state and each argument with single spaces; a null state throws
    // NullPointerException here.
    String s = new String(this.state);
    if(this.args != null)
    {
      for(int i = 0; i < args.length; i++)
      {
        s += " " + args[i];
      }
      return s;
    }
    else
    {
      return s;
    }
  }
  public void setState(String newState)
  {
    this.state = newState;
  }
  public String getState()
  {
    return this.state;
  }
  public void setArgs(String[] newArgs)
  {
    this.args = newArgs;
  }
  public String[] getArgs()
  {
    return this.args;
  }
}
