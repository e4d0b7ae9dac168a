package com.jalmedex.capeconnect.console.exception;

/**
 * This exception is thrown by the CCServerManager to indicate that it cannot stop a server that was requested. For example, this could be the result of a mis-spelt server name.
 * 
 */
public class CannotStopServerException extends Exception {

  /**
   * Constructor for CannotStopServerException.
   * 
   * @param reason information about the problem stopping the server.
   */
  public CannotStopServerException( String reason ) {
    // The reason is used unchanged as the message returned by getMessage().
    super( reason );
  }
  
  /**
   * Default constructor for CannotStopServerException.
   */
  public CannotStopServerException() {
    // Fixed message used when no reason is supplied.
    super( "cannot stop server for some reason" );
  }
}
