/*
 * Command-line entry point that finds a project file and runs it through the JProject task with
 * fixed options: working directories are deleted and output goes to the current directory. The
 * exit status is 0 on success, 1 for a usage or missing-file error and 2 when the build throws.
 */
package com.jalmedex.common.ccbuild.jproject;

import com.jalmedex.common.ccbuild.ant.taskdefs.JProject;

import java.io.File;

/** 
 * A simple command line interface to the jProject class.
 */
public class Main {

    public static final String VER = "3.0.0";
    public static final String PROG = "jProject";

    private static boolean verbose = false;
    private static final boolean deleteWorkingDirs = true;
    private static String destdir = ".";
        
    public static void main( String[] args )
        throws Exception
    {
        String filename = null;
        for (int i=0; i<args.length; i++) {
	    if (verbose) {
	        System.out.println("args[" + i + "]=" + args[i]);
	    }
            // The flag is matched case-insensitively.
            if (args[i].equalsIgnoreCase("-v") || args[i].equalsIgnoreCase("-verbose")) {
	    
		verbose = true;
		System.out.println("verbose = true");
            }
            else  {
		// Each non-flag argument overwrites the previous one, so with arguments a b the project
		// file is b.
		filename = args[i];
            }
        }

	if (verbose) {
  	    System.out.println( PROG + " v" + VER );
        }

        if ( filename == null ) {
            System.err.println( "Usage: " + Main.class.getName() + "[ -v ]" + " <project file>" );
	    System.exit(1);
        }

	// Tries the name as given, then with .project appended, then with .jproject; the error reports
	// the last path tried, such as x.jproject for argument x.
	File projFile = new File(filename);
	if (!projFile.exists()) {
            projFile = new File(filename+".project");
        }
	if (!projFile.exists()) {
            projFile = new File(filename+".jproject");
        }
        if (!projFile.exists()) {
            System.out.println(PROG + ": project file not found : " + projFile.getAbsolutePath());
            System.exit(1);
        }
	
        int rc = 0;
        try {
	    JProject build = new JProject();
	    build.setProjfile( projFile.toString() );
	    build.setVerbose( verbose );
	    build.setDeltemp( deleteWorkingDirs );
	    build.setDestdir( destdir );
            build.init();
            build.execute();
        }
        catch( Throwable th ) {
            th.printStackTrace();
            System.out.println( "Build failed: " + th.getMessage() );
            rc = 2;
        }

        System.exit(rc);
    }

}
