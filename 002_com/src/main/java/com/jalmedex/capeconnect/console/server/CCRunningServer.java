package com.jalmedex.capeconnect.console.server;

import java.util.Date;

/**
 * This class is used internally by the CCServerManager to manage processes and associate them with
 * servers. It is also used internally by the CapeConnectConsole
 * 
 */
public class CCRunningServer {

  private String _name = null;
  private String _typeName = null;
  private String _stopCMD = null;
  private String[] _env = null;
  private Process _proc = null;
  private RMICCServerControl _serverRef = null;
  private CCServerOutput _serverOutput = null;
  private CCServerOutputReaderThread _stderrReaderThread = null;
  private CCServerOutputReaderThread _stdoutReaderThread = null;

  public CCRunningServer(
    String name,
    String typeName,
    String stopCMD,
    String[] env,
    Process proc ) {

    _name = name;
    _typeName = typeName;
    _stopCMD = stopCMD;
    _env = env;
    _proc = proc;

    /* set an initial output associated with the start of the process */
    String startText =
      "~~ [" + new Date().toString() + "] " + CCSetupHelper.getLongName( _typeName ) + " process started. ~~";

    // The output buffer must exist before the reader threads start, because they append to it
    // straight away.
    _serverOutput = new CCServerOutput( startText );

    /* 
     * need to start reading the output at this point or we will fill the output buffers in the 
     * VM, causing the VM to block, hence suspending execution within the started actual process.
     */
    _stdoutReaderThread = new CCServerOutputReaderThread( _proc, _serverOutput, CCServerOutputReaderThread.STDOUT );
    // Each stream gets its own thread; reading only one could let the other's pipe fill and block
    // the child process.
    _stderrReaderThread = new CCServerOutputReaderThread( _proc, _serverOutput, CCServerOutputReaderThread.STDERR );
  }

  /**
   * CCRunningServer can also be constructed with an RMICCServerControl ref that is passed into the
   * server by the CCServer object. The reason for this is that an actual server may have been
   * already started before the ServerManager gets running. The ServerManager can do a lookup in the
   * RMI registry to see if a server with the given server name does exist. It can add all of these
   * into one of these CCRunningServer objects. However, a problem arises at this point in that
   * these servers have not actually been started by the ServerManager and they will not have an
   * Process. Therefore they will not have an associated CCServerOutput. To fix this, the
   * CCRunningServer may be constructed with a null value, in which case it can be constructed with
   * a servers reference instead.
   */
  public CCRunningServer(
    String name,
    String typeName,
    String stopCMD,
    String[] env,
    RMICCServerControl remoteRef ) {

    // No Process is available here, so no reader threads are created and the process and reader
    // fields stay null.
    _name = name;
    _typeName = typeName;
    _stopCMD = stopCMD;
    _env = env;
    _serverRef = remoteRef;
    _serverOutput =
      new CCServerOutput( "Process started prior to server manager startup - console output unavailable" );
  }

  /**
   * Null for instances built from a Process until setServerRef is called.
   */
  public RMICCServerControl getServerRef() {
    return _serverRef;
  }

  public void setServerRef( RMICCServerControl ref ) {
    _serverRef = ref;
  }

  public Process getProcess() {
    return _proc;
  }

  public CCServerOutput getServerOutput() {
    return _serverOutput;
  }

  public Thread[] getWorkerThreads() {
    Thread[] threads = new Thread[ 2 ];

    // Only usable for instances built from a Process; for the other constructor both reader fields
    // are null.
    threads[ 0 ] = _stdoutReaderThread.getThread();
    threads[ 1 ] = _stderrReaderThread.getThread();
    return threads;
  }

  public String getStopCMD() {
    return _stopCMD;
  }

  public String[] getEnv() {
    return _env;
  }

  public String getName() {
    return _name;
  }

  public String getTypeName() {
    return _typeName;
  }

}
