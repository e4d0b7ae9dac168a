package com.jalmedex.capeconnect.server;

import com.jalmedex.cmdline.UserInput;

import java.io.File;
import java.io.IOException;

/**
 * The main class which is used to start and stop a server.
 */
public final class Main
{
    /**
     * Creates and starts a server.
     */
    public static void main(String[] args) throws Exception
    {
        Thread.currentThread().setName("CapeConnectMain");
    
        // With no properties file given, the process exits with status 1 before anything else
        // runs.
        if (args.length < 1)
        {
            System.err.println("USAGE: Main location-of-'bootstrap.properties'-file");
            System.exit(1);
        }

        Bootstrap _bootstrap = Bootstrap.fromFile(args[0]);
        
        try
        {
            // The current working directory becomes the server home, against which the licenses
            // directory is resolved.
            Server _server = new Server(_bootstrap.getConfigURL(), new File(".").getAbsolutePath());
            // start() returns false only when the server was not idle.
            if (!_server.start())
            {   
                // Wait for user input before exiting.
                UserInput.read("...");
            }
        }
        catch (ServerException e)
        {
            // Only a simple message goes to System.err
            Exception _exc = e;
            // Reports the underlying cause's message instead of the wrapper's when a cause is
            // present.
            if (e.getCause() != null)
            {
                _exc = (Exception) e.getCause();
            }
            System.err.println(_exc.getLocalizedMessage());
            // Wait for user input before exiting.
            UserInput.read("...");
        }
        catch (IOException e)
        {
            // Ignored.
        }
    }
}
