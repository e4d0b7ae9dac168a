/*
 * Contract for a buffer of objects read back from its oldest or newest end.
 */
package com.jalmedex.capeconnect.console.server;

public interface CCLoop {

  public void add( Object o );
  public Object getFirst();
  public Object[] getFirstN( int N );
  public Object getLast();
  public Object[] getLastN( int N );
}
