/*
 * Walks a directory tree from the root named by the first argument (default "."), counts the
 * non-blank lines of each .java and .jad file, and prints per-directory totals, a grand total, and
 * then totals by package. scanDir counts the files in a directory before it recurses into
 * subdirectories. scanFile counts one file and adds its count to the static packageHash. That map
 * is shared static state, so package totals build up across every file scanned in one run.
 */
package com.jalmedex.common.ccbuild.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Counts lines of Java code 
 *
 */
public class LineCount {
	
	/**
	 * When true, lines that start with "//" after trimming are skipped; any other line, including
	 * block-comment lines, is still counted.
	 */
	private static boolean STRICT = false;
	private static boolean SHOW_FILES = false;
	/**
	 * A TreeMap keeps package names sorted, so the listing in main comes out in alphabetical
	 * order.
	 */
	private static Map packageHash = new TreeMap();
	/**
	 * Package names are cut at the third dot, so files in "com.jalmedex.common.ccbuild.util" are
	 * totalled under "com.jalmedex.common".
	 */
	private static int MAX_PACKAGE_DEPTH = 3;
    static DecimalFormat df = new DecimalFormat("#,###,###"); 
	
    public static void main( String[] arg ) throws IOException 
    {
        if( arg.length < 1 ) {
        	arg = new String[] { "." };
        }
        File rootDir = new File( arg[0] );
        long total = scanDir( rootDir );         
        
        // List what is in the package hash		        
        System.out.println( "\nTotal = " + df.format(total) );
        System.out.println( "\nListing by package name:\n" );
        Iterator iter = packageHash.keySet().iterator();
        while (iter.hasNext()) {
			String packageName = (String) iter.next();
			Long count = (Long) packageHash.get(packageName);
			System.out.println( packageName + "\t" + df.format(count.longValue()));
			
		}
    }

    public static long scanDir( File dir ) throws IOException 
    {
        long t = 0;
        String[] filename = dir.list(); 
        // File.list returns null for a plain file or on an I/O error, so such entries add zero.
        if ( filename == null ) {
            return t;
        }

        for ( int i = 0 ; i < filename.length ; i++ ) {
            File file = new File( dir, filename[i] );
            if ( filename[i].endsWith( ".java" ) ) {
                t += scanFile( file );
            }
            else if ( filename[i].endsWith( ".jad") ){
            	t += scanFile(file);
            }
        }
        // Runs before the subdirectory loop, so this printed total covers only files directly in
        // this directory.
        if ( t > 0 ) {
            System.out.println( "total for dir " + dir.getAbsolutePath() + " = " + df.format( t ) );
        }

        for ( int i = 0 ; i < filename.length ; i++ ) {
            File file = new File( dir, filename[i] );
            if ( file.isDirectory() ) {
                t += scanDir( file );
            }
        }
        return t;
    }

    public static long scanFile( File file ) throws IOException 
    {
    	String packageName = "[default]";
    	
        long line = 0;
        BufferedReader r = new BufferedReader( new FileReader( file ) );
        while( r.ready() ) {
            String txt = r.readLine();
            if( txt == null ) {
                break;
            }
            
            // get package info
            txt = txt.trim();
            // A file without a package line is totalled under "[default]".
            if (txt.startsWith("package ") && txt.endsWith(";")) {
            	String tmp = txt.substring("package ".length(),txt.indexOf(';'));
            	int dotCount = 0;
            	StringBuffer buf = new StringBuffer(tmp.length());
            	for (int i=0; i < tmp.length(); i++) {
            		char ch = tmp.charAt(i);
					if (ch == '.') {
						dotCount++;
						// The loop stops before the third dot is appended, so "a.b.c.d" becomes
						// "a.b.c".
						if ( dotCount == MAX_PACKAGE_DEPTH) {
							break;
						}
					}
					buf.append(ch);
				}
            	packageName = buf.toString();
            }

            // count lines
            if( txt.length() > 0 ) {
                if( STRICT ) {
                    if( txt.startsWith( "//" ) ) {
                        continue;
                    }
                    else {
                        line++;
                    }
                }
                else { // For now, report non-blank lines,
                    line++;
                }
            }
        }
        r.close();
        if(SHOW_FILES) {
            System.out.println( "\t" + file.getName() + " = " + df.format( line ) );
        }
        
        // deal with the package
        Long count = (Long) packageHash.get(packageName);
        if (count == null) {
        	count = new Long(line);
        }
        else {
        	count = new Long(count.intValue() + line);
        }
        packageHash.put(packageName, count);
        
        return line;
    }


}
