package com.jalmedex.capeconnect.server;

import com.jalmedex.capeconnect.api.call.ProcessChainManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.server.soap.SoapServer;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.xml.utils.XmlUtils;

import java.io.IOException;

/**
 * The CapeConnect Server Daemon Class
 * 
 *
 */
public class CCDaemon {
    private static final Logger logger = LogControl.getLogger(CCDaemon.class);

    /** Used for SOAP Transport services (e.g. HTTP) */
    private SoapServer soapServer = null;

    /** CapeConnect Processing Chain where messages are handled */
    private final ProcessChainManager processChain = ServerProcessChain.getInstance();


    /**
     * Start a new instance of the 'CCDaemon' class and let it handle requests.
     */
    public static void main(String[] args)
    {
        // After a failed startup the state is FAULT, not STARTED, so main returns without handling
        // requests.
        CCDaemon instance = new CCDaemon(true);
        if (instance.isStarted())
            instance.handleRequests();
    }


    /**
     * Construct an instance of the CapeConnect Daemon class.
     * @param startupNow true if the servers are to be started
     */
    public CCDaemon(boolean startupNow)
    {
        logger.info("CCDaemon initializing");
        init();
        // The state is static in DaemonState and shared by every CCDaemon in the JVM. Startup runs
        // only if the shared state is still STOPPED.
        if (DaemonState.isCurrentState(DaemonState.STOPPED) && startupNow == true) {
            try {
                startup();
            }
            catch(CCException cce)  {
                // Moves the shared state to FAULT, with the exception message as the fault
                // description.
                errorTerminate(cce.getMessage());
            }
        }
    }


    /**
     * Initialise and perform  any Pre-Start-Up actions.
     */
    private void init()
    {
        XmlUtils.initJaxpSettings();
     
        logger.info("CCDaemon state is "+DaemonState.getCurrentState());
    }


    /**
     * Daemon startup.
     * This will start the different server components.
     */
    public void startup()
        throws CCException
    {
        // Repeated calls are ignored with a warning, so startup runs at most once until the state
        // returns to STOPPED.
        if (!DaemonState.isCurrentState(DaemonState.STOPPED)) {
            logger.warning("startup() called when state not STOPPED (state is "+DaemonState.getCurrentState()+")");
            return;
        }

        // Start Servers
        startSoapServer();
        if (soapServer == null)
            return;
          
        DaemonState.setCurrentState(DaemonState.STARTED);
        logger.info("CCDaemon start-up complete - state is "+DaemonState.getCurrentState());
    }


    /**
     * Graceful / Immediate shutdown.
     */
    public void doShutdown(boolean immediate)
    {
        logger.info("CCDaemon "+(immediate ? "immediate" : "graceful")+" shutdown");
 
        stopSoapServer(immediate);
    
        // STOPPED is set from any state, FAULT included, which lets startup run again.
        DaemonState.setCurrentState(DaemonState.STOPPED);
        logger.info("CCDaemon state is "+DaemonState.getCurrentState());
    }


    /**
     * Handle Requests.
     */
    public void handleRequests()
    {
        // Sets HANDLING_REQUESTS without looking at the current state.
        DaemonState.setCurrentState(DaemonState.HANDLING_REQUESTS);
        logger.info("CCDaemon state is "+DaemonState.getCurrentState());
    }


    /**
     * Return <code>true</code> if the 'CapeConnectDaemon' is STARTED.
     * @return <code>true</code> if the 'CapeConnectDaemon' is STARTED. 
     */
    public boolean isStarted()
    {
        return DaemonState.getCurrentState() == DaemonState.STARTED;
    }


    /**
     * Start SOAP Server
     */
    private void startSoapServer()
    {
        try {
            // A restarted daemon reuses its existing SoapServer, so each instance creates at most
            // one.
            if (soapServer == null) {
                logger.info("Starting SoapServer instance");
                soapServer = new SoapServer(logger);
            }
        }
        catch(IOException e) {
            logger.error("Error starting SOAP processors", e);
            errorTerminate("Error starting SOAP processors: "+e.getMessage());
        }
    }


    /**
     * Stop the SOAP server (currently does nothing).
     */
    private void stopSoapServer(boolean immediate)
    {
    }


    /**
     * Put the daemon into the FAULT state on error.
     */
    private void errorTerminate(String reason)
    {
        DaemonState.setFaultState(reason);
        logger.info("CCDaemon "+DaemonState.getCurrentState()+" - Daemon terminating");
    }
}
