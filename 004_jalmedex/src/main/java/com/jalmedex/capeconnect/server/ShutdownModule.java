package com.jalmedex.capeconnect.server;

import com.jalmedex.capeconnect.module.Module;
import com.jalmedex.capeconnect.module.ModuleException;
import com.jalmedex.capeconnect.module.ModuleRegistry;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

/**
 * The <code>Module</code> wrapper of the Server shutdown.
 */
public final class ShutdownModule implements Module
{
    /**
     * The access to resources is standard i18n.
     */
    final static I18NHelper resources = I18NHelper.getInstance(ShutdownModule.class);
    /**
     * Logging is standard Logging via LogControl.
     */
    final static Logger logger = LogControl.getLogger(ShutdownModule.class);
    
    /**
     * The time out value is 3 minutes.
     */
    private final static long SHUTDOWN_TIMEOUT_MILLIS = 180000L;
    /**
     * Name of this Module.
     */
    private String name;
    
    /**
     * The server that may be shutdown by the Module.
     */
    private Server server;
    
    /**
     * Standard Module constructor
     */
    public ShutdownModule(String name, Server server)
    {
        this.name = name;
        // shutdownServer stops this server, then clears the reference.
        this.server = server;
    }

    /**
     * Returns the name of this Module
     * @return the name of this Module
     */
    public String getName()
    {
        return name;
    }

    /**
     * "Start" the module.
     * @param aRegistry the ModuleRegistry in which to "start" the Module.
     * @param theModuleParms the ModuleParams for this Module.
     */
    public void start(ModuleRegistry aRegistry, Object theModuleParms) throws ModuleException
    {
    }

    /**
     * "Stop" the module.
     */
    public void stop() throws ModuleException
    {
    }

    /**
     * Shutdown the server.  The Server is only shutdown if the Server is still running.  The
     * JVM is forcibly stopped upon completion or three minutes after commencing shutdown, whichever
     * comes first.
     */
    public void shutdownServer()
    {
        logger.info(resources.msg("shutdownmodule.info.init"));
        try
        {
            // set this up first so that there's still a thread around to
            // kill the vm if the rest of the shutdown hangs
            startTimedoutShutdown();
            if (server != null)
            {
                if (logger.isDebugEnabled())
                {
                    logger.debug("About to invoke server.stop()");
                }
                // Since stop() is synchronized, this waits for a start() running on another
                // thread; the timer bounds that wait.
                server.stop();
                if (logger.isDebugEnabled())
                {
                    logger.debug("server.stop() invoked");
                }
            }
            // This is to clean up
            server = null;
            logger.info(resources.msg("shutdownmodule.info.complete"));
            // A clean stop exits with status 0; the catch below exits with 1.
            while (true)
            {
                // exit the VM
                System.exit(0);
            }
        }
        catch (Exception e)
        {
            // Any exception from stop() still ends the VM, with status 1.
            logger.error(e.getLocalizedMessage(), e);
            logger.info(resources.msg("shutdownmodule.error.onerror"));
            while (true)
            {
                // exit the VM
                System.exit(1);
            }
        }
    }

    /**
     * Starts a thread that waits for 180000 millis before killing the VM. This prevents
     * server shutdown from hanging.
     */
    private void startTimedoutShutdown()
    {
        // Both outcomes end in the catch below: the timeout, or an interrupted sleep. Either way
        // the VM exits with status 0.
        Thread timeBombkiller = new Thread()
        {
            public void run()
            {
                try
                {
                    if (logger.isDebugEnabled())
                    {
                        logger.debug("Shutdown timebomb sleeping");
                    }
                    // 180000 ms is 3 × 60 × 1000, that is, three minutes.
                    Thread.sleep(SHUTDOWN_TIMEOUT_MILLIS);
                    if (logger.isDebugEnabled())
                    {
                        logger.debug("Shutdown timebomb going off");
                    }
                    // Thrown only to reach the exit in the catch.
                    throw new Exception(resources.msg("shutdownmodule.info.timeout"));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    while (true)
                    {
                        // exit the VM
                        System.exit(0);
                    }
                }
            }
        };
        // Being a daemon, this thread alone never keeps the VM running.
        timeBombkiller.setDaemon(true); // we don't need it if shutdownServer() completes
        timeBombkiller.start();
    }
    
}
