package com.jalmedex.capeconnect.console.server;

/**
 * Wraps information about a server type. It is generally used internally by the
 * CCServerManager and CapeConnectConsole.
 */
public class CCServerType {

  private String _name = null;
  private String _startCMD = null;
  private String _stopCMD = null;
  private String[] _env = null;
  private boolean _rmiControlled = false;
  /**
   * Zero means no limit on concurrently running instances.
   */
  private int _maxInstances = 0;

  /**
   * Constructs a CCServerType with argument information about a server type - this is normally
   * done by an implementing CCServerManager in the start() and then passing back to the
   * CapeConnectConsole to sue when starting a server of this type.
   * 
   * @param name The full name of this server type - for user output.
   * @param startCMD The command to use to start the server.
   * @param stopCMD The command to use to try to stop a server.
   * @param env The environment settings to use when starting the server.
   * @param rmiControlled True if the server is controlled via RMI, false otherwise.
   * @param maxInstances The max instances of this server that can be run concurrently, zero
   *            indicates that an unlimited maximum exists.
   */
  public CCServerType(
    String name,
    String startCMD,
    String stopCMD,
    String[] env,
    boolean rmiControlled,
    int maxInstances ) {

    _name = name;
    _startCMD = startCMD;
    _stopCMD = stopCMD;
    // The array reference is stored as passed, so later changes to that array change this type's
    // environment.
    _env = env;
    _rmiControlled = rmiControlled;
    _maxInstances = maxInstances;
  }

  /**
   * Retrieve the server type name.
   */
  public String getName() {
    return _name;
  }

  /**
   * Retrieve the server start command.
   */
  public String getStartCMD() {
    return _startCMD;
  }

  /**
   * Retrieve the server stop command.
   */
  public String getStopCMD() {
    return _stopCMD;
  }

  /**
   * Retrieve the server environment.
   */
  public String[] getEnv() {
    return _env;
  }

  /**
   * Retrieve whether the server is RMI controlled or not.
   */
  public boolean getRMIControlled() {
    return _rmiControlled;
  }

  /**
   * Retrieve the maximum number of concurrently running instances of this server type.
   */
  public int getMaxInstances() {
    return _maxInstances;
  }
}// CCServerType
