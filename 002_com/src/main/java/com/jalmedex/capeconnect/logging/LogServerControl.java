package com.jalmedex.capeconnect.logging;

import com.jalmedex.capeconnect.console.exception.InvalidNextStateException;
import com.jalmedex.capeconnect.console.exception.PropertyNotFoundException;
import com.jalmedex.capeconnect.console.server.CCServerSecurityManager;
import com.jalmedex.capeconnect.console.server.CCSetupHelper;
import com.jalmedex.capeconnect.console.server.CCStateCommand;
import com.jalmedex.capeconnect.console.server.RMICCServerControl;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Properties;

/**
 * RMI control service for the log server.
 * 
 * Provides initialisation and administration of this process.
 */
public class LogServerControl extends UnicastRemoteObject implements RMICCServerControl {

    /**
     * Constructor; exports this object for R.M.I.
     * @throws RemoteException
     */
    public LogServerControl()
    throws RemoteException
    {
    }

    /**
     * Performs some initial tasks, starts the CCLogServer and
     * registers this object in the R.M.I. registry.
     */
    private void initialise(String serverName)
    throws Exception
    {
        
        _serverProps = new Properties();
        logger.debug("initialising server using servername" + serverName);
        
        _serverProps.put("name", serverName);
        _serverProps.put("type", serverName);
        _serverName = serverName;

        _state = "RUNNING";
        _validNextStates = new String[1];
        _validNextStates[0] = "STOPPED";

        // Create and install a security manager if required
        if (System.getSecurityManager() == null) {
            System.setSecurityManager(new CCServerSecurityManager());
        }
        
        cclogger = new CCLogServer();

        String registryHost = CCSetupHelper.getRMIHost();
        int registryPort  = CCSetupHelper.getRMIPort();
          
        _rmiURL = "//" + registryHost + ":" + registryPort + "/" + serverName;
        
        //Ensure that the name is not in the registry
        try
        {
            Naming.unbind(_rmiURL);
        }
        catch (Exception e)
        {            
        }

        // Register Server into Registry
        Naming.rebind(_rmiURL, this);
        logger.debug("Started cclogger Daemon, registered as "+_rmiURL);

    }

    /**
     * Returns successfully.
     * @throws RemoteException
     */
    public void ping()
    throws RemoteException
    {}

    /**
     * Returns the property, as requested.
     * @throws PropertyNotFoundException
     */
    public String getProperty( String property )
    throws RemoteException, PropertyNotFoundException
    {

        if( property.compareTo( "name" ) == 0 )
        {
            return _serverName;
        }
        if( property.compareTo( "type" ) == 0 )
        {
            return _serverName;
        }

        // Unrecognized property
        throw new PropertyNotFoundException( property );

    }

    /**
     * Returns the current state of the server.
     */
    public String getState()
    throws RemoteException
    {
        return _state;
    }

    /**
     * Not currently implemented
     */
    public String getFaultReason()
    throws RemoteException
    {
       return null;
    }

    /**
     * No sub-states are involved. The current state
     * is sufficient to know the next state.
     */
    public String[] getValidNextStates()
    throws RemoteException
    {
        return _validNextStates;
    }


    
    /**
     * Create an instance of the LogServerControl, R.M.I. setup
     * and call initialise.
     */
    public static void main( String[] args )
    {
        String name = null;

        if( args.length == 0 )
            name = "logserv";
        else
            name = args[0];

        try
        {
            logger.debug( "starting server " + name );
            
            LogServerControl logServer = new LogServerControl();
            logger.debug( "finished creating RMI Impl object." );
            logServer.initialise( name );

            logger.info( name + " server started." );
        }
        catch( Exception e )
        {
            logger.error("Starting server "+ name, e);
            System.exit(-1);
        }
    }

    
    
    public String moveToNewState(CCStateCommand state)
    throws RemoteException, InvalidNextStateException
    {
    
        logger.debug("unbinding from naming service");                
        try
        {
            Naming.unbind(_rmiURL);
        }
        catch (Exception e)
        {
            logger.error("error unbinding " + _rmiURL,e);            
        }
        
        logger.debug("destroying log process");      
        try {
            cclogger.stopLogger();
        } catch (Exception e) {
            logger.error("error stopping CCLogServer", e);
        }

        System.exit(0);
        
        // to keep the compiler happy!
        return null;         
    
    }

    private Properties _serverProps = null;
    private String _serverName = "logserv";
    private String[] _validNextStates = null;
    private String _state = null;
    private String _rmiURL = null;
    private int _port = 0;
    private String _filename = null;

    private CCLogServer cclogger = null;
    
    private static final Logger logger = LogControl.getLogger( LogServerControl.class.getName() );
}
