/*
 * Copies one stream of a child process, standard output or standard error, line by line into a
 * shared CCServerOutput on a background thread that the constructor starts. The loop ends at end
 * of stream, on any exception, or after stop() has been called, and the reader is then closed.
 */
package com.jalmedex.capeconnect.console.server;

import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * This class is to be used to read the output from a started process, it is used internally by
 * CCServerManager and CCRunningServer.
 * 
 */
public class CCServerOutputReaderThread implements Runnable {

  public final static int STDOUT = 0;
  public final static int STDERR = 1;

  /** Debug flag for this class */
  private static final DebugFlag DEBUG = DebugControl.getDebugFlag( "ConsoleServer" );
  private static final Logger logger = LogControl.getLogger( "ConsoleServer" );

  private Thread _workerThread = null;

  private CCServerOutput _serverBuf = null;
  /**
   * Volatile so that a stop() called from another thread is seen by the reader loop.
   */
  private volatile boolean _stopped = false;
  private BufferedReader _stdout = null;

  public CCServerOutputReaderThread(
    Process proc,
    CCServerOutput serverBuf,
    int type ) {

    _serverBuf = serverBuf;

    // Any type other than STDOUT selects the error stream.
    if ( type == STDOUT ) {
      _stdout = new BufferedReader( new InputStreamReader( proc.getInputStream() ) );
    } else {
      _stdout = new BufferedReader( new InputStreamReader( proc.getErrorStream() ) );
    }

    _workerThread = new Thread( this, "CCServerOutputReader" );
    _workerThread.start();
  }

  public Thread getThread() {
    return _workerThread;
  }

  /**
   * The flag is checked only between reads, so a thread blocked in readLine keeps waiting until a
   * line arrives or the stream ends; getThread() can be joined to wait for it to finish.
   */
  public void stop() {
    _stopped = true;
  }

  private boolean isStopped() {
    return _stopped;
  }

  public void run() {
    while ( isStopped() == false ) {
      try {
        String s = _stdout.readLine();
        if ( s != null ) {
          if ( DEBUG.getDebugLevel() > 8 ) {
            logger.debug( "Process output >>>" + s );
          }
          _serverBuf.addLine( s );
        } else {
          // A null line means end of stream.
          break;
        }
      } catch ( Exception e ) {
        if ( DEBUG.getDebugLevel() > 2 ) {
          logger.debug( "exception occurred in reader thread. leaving thread, exception is: " + e );
        }
        break;
      }
    }

    if ( DEBUG.getDebugLevel() > 8 ) {
      logger.debug( "quitting process output reader thread !" );
    }
    try {
      // Runs on every exit path from the loop, so the stream is closed whether reading ended
      // normally, failed or was stopped.
      _stdout.close();
    } catch ( IOException ioe ) {
      if ( DEBUG.getDebugLevel() > 2 ) {
        logger.debug( "unable to close thread BufferedReader !" );
      }
    }
  }
}
