/*
 * Thread-safe holder for a process's recent output lines, backed by a CCArrayLoop whose capacity
 * comes from CCSetupHelper when the class loads. Writers call addLine and readers call getLines or
 * getSegment, and all three synchronize on the instance. _currentEndLineNumber counts every line
 * ever added, so readers can ask for what arrived after a count they saw earlier.
 */
package com.jalmedex.capeconnect.console.server;

import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.io.Serializable;

/**
 * Wrapper class to store server output strings. The reason for this wrapper class is to ensure that
 * server output strings can only be retrieved or added using thread safe accessors.
 */
public class CCServerOutput implements Serializable {

  private static final DebugFlag DEBUG = DebugControl.getDebugFlag( "ConsoleServer" );
  private static final Logger logger = LogControl.getLogger( "ConsoleServer" );

  private static int MAX_OUTPUT_LINES = 0;
  private static int SCROLL_LINES = 0;

  private int _currentEndLineNumber = 0;
  
  private CCArrayLoop _output = null;
  private int _totalLines;

  static {
    try {
      MAX_OUTPUT_LINES = CCSetupHelper.getOutputLines();
      SCROLL_LINES = MAX_OUTPUT_LINES / 10;
      if ( SCROLL_LINES < 1 ) {
        SCROLL_LINES = 1;
      }
    } catch ( Exception e ) {
      if ( DEBUG.getDebugLevel() > 2 ) {
        logger.debug( "Caught unknown exception during initialisation : " + e.toString() );
      }
      // Any failure reading the configured line count terminates the JVM.
      System.exit( 1 );
    }
  }

  public CCServerOutput() {
    this( MAX_OUTPUT_LINES );
  }

  public CCServerOutput( int lines ) {
    // Capacity is at least 1, which keeps the modulo in CCArrayLoop.add from dividing by zero when
    // the configured count is 0 or less.
    _output = new CCArrayLoop( lines > 1 ? lines : 1 );
    _totalLines = 0;
    _currentEndLineNumber = 0;
  }

  public CCServerOutput( String s ) {
    this( MAX_OUTPUT_LINES );
    addLine( s );
  }

  public synchronized void addLine( String s ) {
    _output.add( s );
    _totalLines = _output.getNumberEntries();
    _currentEndLineNumber++;
  }

  public synchronized String[] getLines() {
    return _output.getLastNStrings( _totalLines );
  }
 
  public synchronized CCServerOutputSegment getSegment( int lineNum ) {
    CCServerOutputSegment segment = null;
    
    if ( lineNum < _currentEndLineNumber ) {
      // Requests every line after lineNum, and getLastNStrings clamps to what is still held.
      // Example: capacity 5, 12 lines added and lineNum 4 asks for 8 lines and gets the last 5. A
      // lineNum at or past the end returns null.
      String[] lines =  _output.getLastNStrings( _currentEndLineNumber - lineNum );
      segment = new CCServerOutputSegment( lines, _currentEndLineNumber );
    }
    
    return segment;
  }
}
