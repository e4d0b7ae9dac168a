package com.jalmedex.capeconnect.console.exception;

/**
 * This exception is thrown by the CapeConnectConsole to indicate that a property name was specified in a startServer command, but that a property with that name does not exist in the properties file
 * used for the CapeConnectConsole.
 * 
 */
public class PropertyNotFoundException extends Exception {
  
  /**
   * Stays null unless the one-argument constructor ran, so getProperty returns null after the
   * default constructor.
   */
  String _property = null;
  
  /**
   * Retrieve the property that was attempted to be soubstituted in the startServer command.
   * 
   * @return Returns the name of the property that was attempted to be substituted in the startSever command.
   */
  public String getProperty() {
    return _property;
  }

  /**
   * Constructor with info about the property for which substitution was attempted.
   * 
   * @param property the property that could not be found when attempting to substitute it in a startServer command.
   */
  public PropertyNotFoundException( String property ) {
    // A null property still builds a message, ending in the text "null".
    super( "Cannot find property named " + property );
    _property = property;
  }

  /**
   * Default constructor.
   */
  public PropertyNotFoundException() {
    super( "Cannot find property." );
  }
}
