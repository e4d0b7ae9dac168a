package com.jalmedex.capeconnect.console.exception;

/**
 * This exception is thrown by the CapeConnectConsole to indicate that a server has been requested to move from one state to another that is technically invalid. For example, a generic CCServer cannot
 * be told to restart if it currently stopped rather than running.
 * 
 */
public class InvalidNextStateException extends Exception {

  /**
   * Set only by the four-argument constructor; the other constructors leave it null, so callers
   * must handle a null array.
   */
  private String[] _validNextStates = null;

  /**
   * Retieve an arry of valid next states for a server.
   * 
   * @return array of valid next states for this server.
   */
  public String[] getValidNextStates() {
    return _validNextStates;
  }

  /**
   * Constructor taking information regarding the valid next states for the server the user specified an invalid state change for.
   * 
   * @param serverName The name given to the server
   * @param currentState The current state of the server.
   * @param attempted The new state that was attempted on the server.
   * @param validNextStates Array of valid next states.
   */
  public InvalidNextStateException(
    String serverName,
    String currentState,
    String attempted,
    String[] validNextStates ) {
    // Example: "s1", "stopped" and "restart" give "Cannot move s1 from stopped to restart state".
    super( "Cannot move " + serverName + " from " + currentState + " to " + attempted + " state" );
    // The array reference is stored as passed, so getValidNextStates returns that same array.
    _validNextStates = validNextStates;
  }

  /**
   * Constructor with info about the problem.
   * 
   * @param reason information about the state change problem.
   */
  public InvalidNextStateException( String reason ) {
    super( reason );
  }

  /**
   * Default constructor.
   */
  public InvalidNextStateException() {
    super( "Cannot move server to new state." );
  }
}
