package com.jalmedex.capeconnect.wsdl.generate.doclets;

import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.TypeUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class ArgumentRetriever
{
    private static String MODULE = "capeconnect.wsdl.generate.doclets.ArgumentRetriever";
    private static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);
    protected static final Logger logger = LogControl.getLogger(MODULE);


    private Map _beanMap = new HashMap();



    private static final String PARAMS_DOCLET_CLASS = "com.jalmedex.capeconnect.wsdl.generate.doclets.ListParams";


    /*
     * Kick of the doclet wrapper routine.
     * It will use DocletWrapper to call into standard javadoc
     *
     * @param sourcepath  - the path which javadoc will search above for classes to document
     */
    public void init( String sourcepath ) throws CCException
    {
      // Replaces the given directories and files with a comma-separated list of readable .java
      // files, which is then handed to javadoc.
      sourcepath = expandSourcePath( sourcepath );

      // The positions matter, because DocletWrapper reads the doclet class from index 1 and the
      // expanded file list from index 2.
      String[] args =
      {
        "-doclet",
        PARAMS_DOCLET_CLASS,
        sourcepath
      };

      List docletOutput = null;

      try
      {

        DocletWrapper dw = new DocletWrapper();
        docletOutput = dw.callAntJavaDoclet( args );

      }
      catch (Exception e)
      {
        System.err.println("Exception being thrown in DocletWrapper " + e.getMessage() );
        e.printStackTrace( System.err );

        throw new CCException( CCErrorCodeManager.ERROR_GENERAL, " - Argument Retreiver requires %JAVA_HOME%\\bin on the System path" );
      }





      String line;
      for( Iterator it = docletOutput.iterator(); it.hasNext(); )
      {
        line = (String)it.next();

        if( DEBUG.isActive() )
          logger.debug("Got line: " + line );

        try
        {
          // A line that cannot be parsed is dropped inside processLine, so that method later falls
          // back to default argument names.
          processLine( line );
        }
        catch( Exception e )
        {
          throw new CCException( CCErrorCodeManager.ERROR_GENERAL, " - continue without argument retriever (check srcloc path)" );
        }
      }

    }



    /**
     * Splits on commas, expands each entry and joins the result with commas. Empty tokens are
     * skipped, and if nothing readable is found the result is an empty string. For example
     * "src,Extra.java" yields the absolute path of every .java file under src, then that of
     * Extra.java.
     */
    protected String expandSourcePath( String sourcepath )
    {
      StringTokenizer tokens = new StringTokenizer( sourcepath, "," );
      // Four per entry is only a starting capacity; the list grows as directories expand.
      List list = new ArrayList( tokens.countTokens( ) << 2 );

      while( tokens.hasMoreTokens( ) )
      {
        String token = tokens.nextToken( );
        expandSourceEntry( new File(token), list );
      }

      int size = list.size( );
      String comma = "";
      StringBuffer buf = new StringBuffer(size * 30);
      for( int i=0; i < size; i++ )
      {
        buf.append(comma).append(list.get(i));
        comma = ",";
      }

      return buf.toString();
    }



    /**
     * Missing or unreadable entries are skipped silently, directories are walked recursively, and
     * only paths ending in ".java" are kept.
     */
    protected void expandSourceEntry( File file, List list )
    {
      if( !file.exists( ) || !file.canRead( ) )
      {
        return;
      }

      if( file.isDirectory( ) )
      {
        File[] files = file.listFiles( );
        for( int i=0; i < files.length; i++ )
        {
          expandSourceEntry( files[i], list );
        }
        return;
      }

      String filePath = file.getAbsolutePath( );
      if( !filePath.endsWith( ".java" ) )
      {
        return;
      }

      list.add( filePath );
    }



    /*
    * Process one line of output given from the doclet wrapper
    * A line output form the doclet should look like:
    *
    * class.method <space> num_params [space] paramtypes [ [space] paramnames]
    *
    * @param trimmed  - The line to process
    *
    */
    private void processLine( final String trimmed )
    {
        try
        {
          StringTokenizer st = new StringTokenizer( trimmed );

          String beanAndMethod = null;
          String bean = null;
          String lastBean = null;
          String method = null;
          int numParams = 0;
          Map methodMap = null;
          List typeList = null;
          List arglist = null;
          StringBuffer methodKeyBuf = null;
          String methodKey = null;
          String hash = "#";
          String typeName = null;


          if( st.hasMoreTokens() )
          {
            // Get String declaration of method
            beanAndMethod = st.nextToken();
            // A token with no dot, a non-numeric count or too few type tokens throws here or
            // below, and the whole line is dropped by the final catch.
            int lastDot = beanAndMethod.lastIndexOf('.');
            bean = beanAndMethod.substring(0, lastDot );
            method = beanAndMethod.substring( lastDot + 1 );
            // Get number of parameters
            numParams = Integer.parseInt( st.nextToken() );


            if( DEBUG.isActive() )
              logger.debug("beanAndMethod: " + beanAndMethod + "\nbean: " + bean + "\nmethod: " + method + "\nnum params: " + numParams );


            if( !bean.equals( lastBean) )
            {
              // Create a method Map for this bean, if it has not been found previously
              methodMap = (Map)_beanMap.get( bean );
              if ( methodMap == null )
              {
                methodMap = new HashMap();
                _beanMap.put( bean, methodMap );
              }

              lastBean = bean;
            }

            // build a list of Java types
            typeList = new ArrayList();

            // Exactly numParams tokens are types. Every token after them is taken as a name, and
            // their count is not checked.
            for( int n = 0; n < numParams; n++ )
            {
              typeName = st.nextToken();
              typeList.add( normalizeTypeName( typeName ) );
            }


            // Build a list of arguments to store
            arglist = new ArrayList();
            while( st.hasMoreTokens() )
              arglist.add( st.nextToken() );


            // The key has the form method#count#type..., so "com.x.Foo.bar 2 int long a b" gives
            // bean "com.x.Foo", key "bar#2#int#long" and names [a, b]. getArgumentName must build
            // the same string from reflection.
            methodKeyBuf = new StringBuffer( 128 ); // guess at likely buffer size needed
            methodKeyBuf.append( method ).append( hash ).append( numParams );

            // extract type params and build key
            for( int n = 0; n < numParams; n++ )
            {
              typeName = (String)typeList.get( n );
              methodKeyBuf.append( hash );
              methodKeyBuf.append( typeName );
            }

            methodKey = methodKeyBuf.toString();

            if( DEBUG.isActive() )
              logger.debug("methodKey : " + methodKey );


            // A later line with the same key replaces the earlier name list.
            methodMap.put( methodKey, arglist );
          }
        }
        catch( Exception e )
        {
          // Thrown if line can't be processed
        }
    }




    /*
    * Replace any array indicators [] with the array form of the type
    * Used when calling a method, this way the java type signature is the same
    * as the one from java.reflect
    *
    * @param type  - The java type to normalize
    *
    */
    protected String normalizeTypeName (String type)
    {
        String result = type;
        int index = type.indexOf('[');
        if (index > -1) {
            result = type.substring(0, index);
            result = TypeUtils.getArrayOfType(result);
            int len = type.length();
            // The scan resumes after the last bracket found and stops once no further '[' remains.
            while (++index < len)
            {
              index = type.indexOf('[', index);
              if( index > -1 )
                result = TypeUtils.getArrayOfType(result);
              else
                break;
            }
        }
        return result;
    }




    /*
    * getArgumentName
    *
    * Given a class name and javadocs for methods already processed for that class
    * look up the method object, and the order for the param index and return the names
    * for that param
    *
    */
    public String getArgumentName( String beanName, Method method, int argumentIndex ) throws CCException
    {
      // Builds the same method#count#type key as processLine, with types taken from Class.getName.
      // It returns "arg" plus the index when the class or the key is unknown. An argumentIndex
      // past the stored names throws IndexOutOfBoundsException.
      String name = method.getName();
      Class[] types = method.getParameterTypes();
      int numParams = types.length;
      StringBuffer methodKeyBuf = null;
      String methodKey = null;
      String hash = "#";


      methodKeyBuf = new StringBuffer( 128 );
      methodKeyBuf.append( name ).append( hash ).append( numParams );

      for( int n = 0; n < types.length; n++ )
      {
        methodKeyBuf.append( hash ).append( types[n].getName() );
      }

      methodKey = methodKeyBuf.toString();


      Class methodClass = method.getDeclaringClass();

      // The lookup uses the declaring class, so an inherited method is found under the class that
      // declares it, not under beanName.
      Map methodMap = (Map)_beanMap.get( methodClass == null ? beanName : methodClass.getName() );
      if( methodMap != null )
      {
          if( DEBUG.isActive() )
            logger.debug("methodkey to retrieve : " + methodKey );

          List argnames = (List)methodMap.get( methodKey );
          if( argnames != null )
            return (String)argnames.get(argumentIndex);
          else
          {
            // Can not find method key, return default arg<num> here
            return "arg" + argumentIndex;
          }
      }
      else
      {
        // Failed to get method map for this Class, return default argument name here
        return "arg" + argumentIndex;
      }


    }





}
