/*
 * Command-line driver: it reads leading dash options, then passes each remaining argument, as a
 * WSDL file path, to Wsdl2Java to generate Java code. Options must come before file names, and the
 * -d directory and -p package apply to every file in the run. Bad or missing arguments print usage
 * and exit with status 1.
 */
package com.jalmedex.tools.wsdltojava;

import com.jalmedex.capeconnect.soap.proxy.generate.Wsdl2Java;

import java.io.File;

/** This class is a simple driver to generate Java interfaces and 
  * bindings from Web services as described by WSDL files.
  * <P>
  * usage: WsdlToJava [-d outdir] [-p package] wsdlFile ...</P>
  */
public class WsdlToJava {
    private static boolean verbose = false;

    public static void main(String[] args) throws Exception {
        File dir = null;
        String pkg = null;
        int i;
        
        // Only the second character of a flag is read, so "-dx" acts like "-d", and a lone "-"
        // ends parsing; e.g. "-d out a.wsdl" leaves i at 2.
        for (i = 0; i < args.length && args[i].charAt(0) == '-' && args[i].length()>1; ++i) { 
            switch(args[i].charAt(1)) {
            case 'd':
                // usage(true) exits, so args[++i] is never read past the end.
                if (i + 1 >= args.length)
                    usage(true);
                dir = new File(args[++i]);
                break;
            case 'p':
                if (i + 1 >= args.length)
                    usage(true);
                pkg = args[++i];
                break;
            case 'v':
                verbose = true;
                break;
            default:
                usage(true);
            }
        }
        if (i == args.length) {
            usage(true);
        }
        
        for (int j = i; j < args.length; ++j)
        {
            File wsdlFile = new File(args[j]);
            if ( verbose )
            	System.out.println( "generating for: " + args[j] );
            // A missing file is reported and skipped, and later files are still processed.
            if( wsdlFile.exists() )
            	generateProxyClasses( wsdlFile, dir, pkg );
            else
            	System.out.println( wsdlFile + " does not exist" );
        }
    }

    private static void usage( boolean doExit ) 
    {
        System.err.println( "usage: WsdlToJava [-d <outdir>] [-p package] wsdlFile ..." );
        if ( doExit )
        	System.exit(1);
    }

    /**
     * Generates code for two fixed WSDL paths, with the default output directory and package.
     */
    public static void andy_main( String[] args ) throws Exception {
		File wsdlFile = new File( "/home/dev/Research/RealExample/bid.wsdl" );
		generateProxyClasses( wsdlFile, null, null );
		wsdlFile = new File( "/home/dev/Research/RealExample/weblogicExample.wsdl" );
		generateProxyClasses( wsdlFile, null, null );
    }

    public static void generateProxyClasses( File wsdlFile, File res, String pkg ) throws Exception {
        Wsdl2Java gen = new Wsdl2Java(wsdlFile);
        // generate the Java code from the WSDL
        gen.generate (res, pkg);
    }
}
