package com.jalmedex.capeconnect.console.exception;

/**
 * This exception is thrown by the CCServerManager to indicate that it cannot start a server that was requested. For example, this could be the result of a mis-spelt server name.
 * 
 */
public class CannotStartServerException extends Exception {

  /**
   * Constructor for CannotStartServerException
   * 
   * @param reason information about the problem starting the server.
   */
  public CannotStartServerException( String reason ) {
    // The reason is used unchanged as the exception message, with no prefix or default text added.
    super( reason );
  }
  
  /**
   * Default constructor for CannotStartServerException.
   */
  public CannotStartServerException() {
    super( "cannot start server for some reason" );
  }
}
