package com.jalmedex.utils;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;

/**
 *  A PrintWriter that prefixes each line of output with the current indentation.
 */

public class IndentPrintWriter extends PrintWriter {
  static final String TAB = "\t";
  public static final String DEFAULT_INDENT = TAB;
  //indentor prefixes only at the beginning of a line
  private boolean eoln = true;
  private Indentation indentor;
  /**
   * Prefix for the current level; it is empty at level zero.
   */
  private String indentString = "";
  
  
  /**
   *  An IndentPrintWriter that writes to a Writer
   *  
   *  @param w the underlying writer
  */
  public IndentPrintWriter(Writer w) {
    this(w, DEFAULT_INDENT);
  }
  
  
  /**
   *  An IndentPrintWriter that writes to a Writer
   *  
   *  @param w the underlying writer
   *  @param indent the string used for one level of indentation
  */
  public IndentPrintWriter(Writer w, String indent) {
    this(w, false, indent);
  }
  
  
  /**
   *  An IndentPrintWriter that writes to a Writer
   *  
   *  @param w the underlying writer
   *  @param autoFlush whether println flushes the output
   *  @param indent the string used for one level of indentation
  */
  public IndentPrintWriter(Writer w, boolean autoFlush, String indent) {
    super(w, autoFlush);
    init(indent);
  }
  
  
  /**
   *  An IndentPrintWriter that writes to an OutputStream
   *  
   *  @param w the underlying stream
  */
  public IndentPrintWriter(OutputStream w) {
    this(w, DEFAULT_INDENT);
  }

  public IndentPrintWriter(OutputStream w, String indent) {
    this(w, false, indent);
  }
  
  
  /**
   *  An IndentPrintWriter that writes to an OutputStream
   *  
   *  @param w the underlying stream
   *  @param autoFlush whether println flushes the output
   *  @param indent the string used for one level of indentation
  */
  public IndentPrintWriter(OutputStream w, boolean autoFlush, String indent) {
    super(w, autoFlush);
    init(indent);
  }
  
  
  /**
   *  Creates the indentation helper for the given indent string
   *  
   *  @param indent the string used for one level of indentation
  */
  protected void init(String indent) {
    indentor = new Indentation(indent);
  }
  
  /**
   *  Closes the stream and releases all system resources associated with it
   *  
   *  @see java.io.PrintWriter#close
  */
  public void close() {
    // Ends a partly written line, so the output finishes with a line terminator.
    if(!eoln) {
      println();
    }
    flush();
    super.close();
  }
  
  
  /**
   *  Reduces the indentation by one level
   *  
  */
  public void outdent() {
	// A new level applies only from the next line. Any partly written line is ended first, so its
	// text stays at the old level.
	if(!eoln) {
      println();
    }
    indentString = indentor.unindent();
  }
  
  
  /**
   *  Increases the indentation by one level
   *  
  */
  public void indent() {
  	if(!eoln) {
      println();
    }
    indentString = indentor.indent();
  }
  
  /**
   * Prints one line a level deeper, then restores the previous level. A pending partial line is
   * ended before it.
   */
  public void in_println( String s) {
  	indent();
  	println(s);
  	outdent();
  }
  
  public void in_println() {
  	indent();
  	println();
  	outdent();
  }
  
  
  /**
   * Every println variant sets eoln, so the next output starts with the prefix.
   */
  public void println() {
    super.println();
    eoln = true;
  }
  
  /// see PrintWriter for descriptions
  public void print(byte c) {
    checkIndent();
    super.print(c);
  }
  
  /// see PrintWriter for descriptions
  public void println(byte c) {
    checkIndent();
    super.println(c);
    eoln = true;
  }
  
  /// see PrintWriter for descriptions
  public void print(char c) {
    checkIndent();
    super.print(c);
  }
  
  /// see PrintWriter for descriptions
  public void println(char c) {
    checkIndent();
    super.println(c);
    eoln = true;
  }
  
  /// see PrintWriter for descriptions
  public void print(char c[]) {
    checkIndent();
    super.print(c);
  }
  
  /// see PrintWriter for descriptions
  public void println(char c[]) {
    checkIndent();
    super.println(c);
    eoln = true;
  }
  
  /// see PrintWriter for descriptions
  public void print(int c) {
    checkIndent();
    super.print(c);
  }
  
  /// see PrintWriter for descriptions
  public void println(int c) {
    checkIndent();
    super.println(c);
    eoln = true;
  }
  
  /// see PrintWriter for descriptions
  public void print(long c) {
    checkIndent();
    super.print(c);
  }
  
  /// see PrintWriter for descriptions
  public void println(long c) {
    checkIndent();
    super.println(c);
    eoln = true;
  }
  
  /// see PrintWriter for descriptions
  public void print(float c) {
    checkIndent();
    super.print(c);
  }
  
  /// see PrintWriter for descriptions
  public void println(float c) {
    checkIndent();
    super.println(c);
    eoln = true;
  }   
  
  /// see PrintWriter for descriptions
  public void print(double c) {
    checkIndent();
    super.print(c);
  }
  
  /// see PrintWriter for descriptions
  public void println(double c) {
      checkIndent();
      super.println(c);
      eoln = true;
  } 
     
  /// see PrintWriter for descriptions
  public void println(String s) {
    checkIndent();
    super.println(s);
    eoln = true;
  }
  
  /// see PrintWriter for descriptions
  public void print(String s) {
    checkIndent();
    super.print(s);
  }
  
  /// see PrintWriter for descriptions
  public void print(Object c) {
    checkIndent();
    super.print(c);
  }

  /// see PrintWriter for descriptions
  public void println(Object c) {
    checkIndent();
    super.println(c);
    eoln = true;
  }    

  /// see PrintWriter for descriptions
  public void write(String s) {
    // Only this write overload checks the indent. Text that contains line breaks is prefixed only
    // at its start, because eoln tracks println calls alone.
    checkIndent();
    super.write(s);
  }
  
  
  /**
   *  Writes the current indentation if at the beginning of a line
   *  
  */
  protected void checkIndent() {
    if(eoln) {
      // Calls super.write so the prefix does not pass back through this class's overridden
      // write(String).
      super.write(indentString);
      eoln = false;
    }
  }
}
