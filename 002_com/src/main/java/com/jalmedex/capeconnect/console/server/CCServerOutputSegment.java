package com.jalmedex.capeconnect.console.server;

import java.io.Serializable;

/**
 * Holds a segment of server output lines together with the line number of the last line in it.
 */
public class CCServerOutputSegment implements Serializable {

  private String[] _buffer = null;
  private int _lastLineNumber = 0;

  /**
   * Callers can pass getLastLineNumber back to getSegment to fetch only the lines added since this
   * segment.
   */
  public CCServerOutputSegment( String[] segment, int lineNumber ) {
    _buffer = segment;
    _lastLineNumber = lineNumber;
  }
  
  public String[] getLines() {
    return _buffer;
  }

  public int getLastLineNumber() {
    return _lastLineNumber;
  }
}
