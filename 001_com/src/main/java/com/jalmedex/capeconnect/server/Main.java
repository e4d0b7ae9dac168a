package com.jalmedex.capeconnect.server;

import com.jalmedex.capeconnect.server.impl.ServerImpl;
import com.jalmedex.cmdline.UserInput;

import java.io.File;
import java.io.IOException;

/** Command-line Main class for starting an embedded CapeConnect server.
 *
 */
public final class Main {

    /**
     * Sole constructor.
     */
    public Main() {
    }

    /**
     * Start an instance of an integrated <em>CapeConnect</em> 
     * server. The first parameter is the location of the bootstrap
     * properties file; the server is configured from the
     * "capeconnect.configuration" property it yields.
     * @param args String array whose first value is the location of
     * the bootstrap properties file.
     */
    public final static void main (final String[] args) throws Exception
    {
        //
        // Create instance of the server...
        //
        
        Thread.currentThread().setName( "CapeConnectMain" );
        
        // Exits with status 1 before any file is read.
        if (args.length < 1) {
            System.err.println
                ("USAGE: Main location-of-'bootstrap.properties'-file");
            System.exit(1);
        }
        
        // Bootstrap server from a config constituted from text file 
        Bootstrap bootstrapProps = Bootstrap.fromFile(args[0]);
        
        // fromFile is outside this try, so a missing or unreadable bootstrap file propagates out
        // of main as an IOException.
        try {
            // Start the server from the given URL - may take long time
            Server server = new ServerImpl
                (bootstrapProps.getConfigURL(),
                 new File(".").getAbsolutePath());


            // A false return means the server did not start without raising an exception.
            if ( !server.start() ) {
                // In order to see why the server didn't start - increase
                //          the logging level and re-start
                UserInput.read("...");
            }
        } catch(ServerException se) {
            // The cause's message is preferred; the cast assumes the cause is an Exception, so an
            // Error cause throws ClassCastException.
            Exception msgEx = se;
            if( null != se.getCause() ) {
                msgEx = (Exception)se.getCause();
            }
            System.err.println(msgEx.getLocalizedMessage());
            UserInput.read("...");
        } catch(IOException e) {
            // ignored
        }
    }
    
}
