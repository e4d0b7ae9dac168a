package com.jalmedex.capeconnect.console.exception;

/**
 * This exception is thrown by the CapeConnectConsole to indicate that the console has been waiting for a newly started server to register with the rmi registry for too long.
 * A server may start but not register with the registry for various reasons - for example, the ServerManager could have been started with incorrect CLASSPATH.
 * 
 */
public class ServerStartTimeoutException extends Exception {

  /**
   * Constructor with information about the problem.
   * 
   * @param reason information about the cause of the exception.
   */
  public ServerStartTimeoutException( String reason ) {
    // The reason becomes the message unchanged; the default constructor supplies a fixed
    // registry-wait message instead.
    super( reason );
  }

  /**
   * Default constructor.
   */
  public ServerStartTimeoutException() {
    super( "cannot wait any longer for the newly started server to register with the rmi registry." );
  }
}
