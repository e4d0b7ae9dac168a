package com.jalmedex.capeconnect.wsdl.generate.doclets;

import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Javadoc;
import org.apache.tools.ant.types.Path;

public class DocletWrapper
{
  private static String MODULE = "capeconnect.wsdl.generate.doclets.DocletWrapper";
  private static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);
  protected static final Logger logger = LogControl.getLogger(MODULE);



  /*
   *  Lines to ignore in the toplines of javadoc output
   */
  private final static List linesToIgnore;
  /**
   * Suffixes are ignored only when the line starts with a number, as in "3 warnings".
   */
  private final static List endLinesToIgnore;
  static
  {
    linesToIgnore = new ArrayList(3);
    linesToIgnore.add( "Loading source file" );
    linesToIgnore.add( "Constructing Javadoc information" );
    linesToIgnore.add( "javadoc: warning" );
    linesToIgnore.add( "Setting project property" );
    linesToIgnore.add( "Generating" );
    linesToIgnore.add( "Javadoc execution" );
    linesToIgnore.add( "Project base dir" );
    linesToIgnore.add( "Javadoc args" );


    endLinesToIgnore= new ArrayList(3);
    endLinesToIgnore.add( " warnings" );
    endLinesToIgnore.add( " errors" );
    endLinesToIgnore.add( " warning" );
    endLinesToIgnore.add( " error" );
  }



  /**
   * Ant puts this tag in front of each javadoc task line; it is stripped before filtering and
   * storing.
   */
  private final static String ANT_JAVADOC_LOG = "  [javadoc] ";





  /*
  * Wrapper method to call javadoc programmatically
  *
  */
  public List callAntJavaDoclet( String[] args )
  {
    List docletOutput = new ArrayList( 50 );


    if( DEBUG.isActive() )
    {
      logger.debug( "Calling javadoc with args " + args[0] + " " + args[1] + " " + args[2] );
    }


    /*
    *  Get the Ant Java Task from ant
    */
    Project p = new Project( );
    try
    {
      // A failed project init or a missing javadoc task ends the JVM with System.exit(1) rather
      // than throwing to the caller.
      p.init( );
    }
    catch( BuildException be )
    {
      System.err.println( "Ant project init threw a BuildException : " + be.toString() );
      be.printStackTrace( System.err );
      System.exit(1);
    }
    catch( Exception e )
    {
      System.err.println( "Ant project init threw an exception : " + e.toString() );
      e.printStackTrace( System.err );
      System.exit(1);
    }

    Javadoc jd = (Javadoc)p.createTask( "javadoc" );
    if( jd == null )
    {
      System.err.println( "Javadoc Task is null" );
      System.exit(1);
    }



      jd.setDoclet( args[1] );
      String classpath = System.getProperty( "java.class.path" );


      p.getBaseDir();
      // The doclet is loaded from the current JVM class path, so ListParams must be on it.
      jd.setDocletPath( new Path( p, classpath ) );


      // Set the source files which will be parsed by javadoc
      jd.setSourcefiles( args[2] );
      // The same file list is given both as the source files and as the sourcepath.
      jd.setSourcepath( new Path(p, args[2]) );


      // Setup a logger so that ant will output into a buffer of our choosing

      DefaultLogger logger = new DefaultLogger();



      /*
      * The doclet output is not logged at the default MSG_INFO level,
      * so the logger is set to MSG_DEBUG to receive it.
      * Output lower than the messageOutputLevel is not given back to the listener
      */
      BufferStream bufferStream = new BufferStream(this, docletOutput );
      // Both streams write into one BufferStream, so normal and error output land in the same list
      // in arrival order.
      logger.setOutputPrintStream( new PrintStream(bufferStream) );
      logger.setErrorPrintStream( new PrintStream(bufferStream) );
      logger.setMessageOutputLevel( Project.MSG_DEBUG );


      p.addBuildListener( logger );

      // Lines are appended to docletOutput while execute runs, and the returned list is that same
      // list.
      jd.execute(); // feed output to ant logger and into doclet output list

      return bufferStream.getOutput();

  }



  /*
  * Anything which begins or ends with a specific string in it will not be included in the output
  *
  */
  public static boolean ignoreLine( String line )
  {
    Iterator li = linesToIgnore.iterator();
    String l;

    // check beginning out input
    while( li.hasNext() )
    {
      l = (String)li.next();
      if( line.startsWith( l ) )
      {
        return true;
      }
    }


    // check ends of input
    li = endLinesToIgnore.iterator();
    while( li.hasNext() )
    {
      l = (String)li.next();

      if( line.endsWith( l ) )
      {
        StringTokenizer st = new StringTokenizer( line );

        try
        {
          // A non-numeric first token throws NumberFormatException, and the check moves on to the
          // next suffix.
          Integer.valueOf( st.nextToken() ); // if there is a number before " warnings"
          return true;
        }
        catch( NumberFormatException nfe ){}
      }
    }



    return false;
  }



  /*
  *  Buffer stream specific for the Doclet wrapper. Collects the lines output by the doclet run.
  */
  public static class BufferStream extends OutputStream
  {
    private ByteArrayOutputStream buffer;
    private boolean skip;
    private List output;

    private final DocletWrapper docletWrapper;




      /**
       *  Create a new BufferStream.
       */
      public BufferStream(final DocletWrapper docletWrapper, final List outputList )
      {
        this.docletWrapper = docletWrapper;

        buffer = new ByteArrayOutputStream();
        skip = false;
        output = null;

        output = outputList;
      }


    /**
     *  Write one character to the stream.
     *
     *  @param value        The character to write to the stream.
     */
    public synchronized void write(final int value) throws IOException
    {
      // Bytes are handled one at a time, and processBuffer decodes the line with the platform
      // default charset.
      byte b = (byte) value;
      if (b == '\n' || b == '\r')
      {
        // record that we have hit and end of the line
        if (!skip)
        {
          // no need to process additional newlines
          processBuffer();
        }
      }
      else
      {
        buffer.write(value);
      }

      skip = (b == '\r');
    }



    /**
     *  Process contents of line buffer.
     */
    protected void processBuffer()
    {
      processLine(buffer.toString());
      buffer.reset();
    }



    /**
     *  Process the data from one line.
     *
     *  Put line into docletOutput to pass back to the calling method
     *
     *
     *  @param line               The line output from the doclet.
     */
    protected void processLine(final String line)
    {
      // Filtering and storing both use the line without the Ant prefix.
      if( ignoreLine( trimAntLogging( line ) ) != true )
      {
        output.add( trimAntLogging( line ) );
      }

    }





    /**
     *  Remove logging messages from input.
     *
     *  @param line             The line to filter.
     *  @return                 The line without logging messages.
     */
    protected String trimAntLogging(final String line)
    {
      String trimmed = line;

      if(line.startsWith(ANT_JAVADOC_LOG))
      {
        trimmed = trimmed.substring(ANT_JAVADOC_LOG.length());
      }

      return (trimmed);
    } // trimAntLogging()



    /**
     *  Close the stream.
     *
     *  If there is anything in the buffer then process it first.
     */
    public void close() throws IOException
    {
      // check for any buffered bytes and process them
      if (buffer.size() > 0)
      {
        processBuffer();
      }

      super.close();
    } // close()





    /**
     *  Return output from javadoc call, lines of text
     *
     *
     */
    public List getOutput()
    {
      // This is the list passed to the constructor, not a copy.
      return output;
    }


  } // BufferStream






}
