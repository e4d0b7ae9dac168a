package com.jalmedex.capeconnect.console.server;

import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.io.Serializable;

/**
 * This class is used internally by the CapeConnectConsole to store and manage core information about
 * Cape Connect servers. It stores a servers unique name, server type name and a reference to the
 * servers control interface. It also determines whether or not a server is remotely controlled via
 * RMI.
 * <p>
 * As a wrapper class with only the methods needed to fullfill the basic job description of this
 * wrapper functionality only, leaving much of the manipulative functionality to the parent
 * CCServerManager (from whom this object is passed).
 * 
 */
public class CCServer implements Serializable {

  private String _name = null;
  private String _typeName = null;
  private RMICCServerControl _serverRef = null;
  private boolean _isRMIControlled = false;
  /** Debug flag for this class */
  private static final DebugFlag DEBUG = DebugControl.getDebugFlag( "ConsoleServer" );
  /**
   * Static debug flag and logger belong to the class and are not part of the serialized state.
   */
  private static final Logger logger = LogControl.getLogger( "ConsoleServer" );

  /**
   * Constructs a CCServer taking information about the new server from its parent
   * CCRunningServer.
   * 
   * @param name The name to be given to the created server - required & must be unique.
   * @param typeName The type of the created server - required & must be valid.
   * @param serverRef The server control object for the new server
   */
  public CCServer(
    String name,
    String typeName,
    RMICCServerControl serverRef ) {

    if ( DEBUG.getDebugLevel() > 2 ) {
      logger.debug( "In CCRunning constructor..." );
    }

    _name = name;
    _typeName = typeName;
    _serverRef = serverRef;
    // The RMI flag follows whether a reference was supplied at construction.
    if ( _serverRef != null ) {
      _isRMIControlled = true;
    } else {
      _isRMIControlled = false;
    }
  }

  /**
   * Retrieve the server name.
   * 
   * @return server name.
   */
  public String getName() {
    return _name;
  }

  /**
   * Retrieve the server type.
   * 
   * @return server type.
   */
  public String getTypeName() {
    return _typeName;
  }

  /**
   * Retrieve the server ref.
   * 
   * @return server ref.
   */
  public RMICCServerControl getServerRef() {
    return _serverRef;
  }

  /**
   * Set the server ref for the server - there are times when one is initially unavailabe.
   * 
   * @param ref The RMICCServerControl implementation that can control the remote server object.
   */
  protected void setServerRef( RMICCServerControl ref ) {
    // The flag becomes true whatever ref is, including null.
    _serverRef = ref;
    _isRMIControlled = true;
  }

  /**
   * Test whether a server is RMI controlled or not. It is possible that a server could exist in the
   * server manager without an RMI reference from which it may be controlled.
   * 
   * @return boolean - true if this server is RMI controlled, false otherwise.
   */
  public boolean isRMIControlled() {
    return _isRMIControlled;
  }
}
