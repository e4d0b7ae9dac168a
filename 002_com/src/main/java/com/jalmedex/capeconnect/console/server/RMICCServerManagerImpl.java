/*
 * Runs as an RMI remote object that launches, tracks and stops external server processes described
 * by configured server types. Construction loads the type table, creates an RMI registry on the
 * configured port, binds itself under the manager name and then, if configured, auto-starts each
 * supported type; a failure before auto-start exits the JVM. startServer checks the license and
 * the per-type instance limit, execs the type's start command, and for RMI-controlled types polls
 * the registry once a second until the child binds under its type name. Launched processes sit in
 * a running table keyed by process name; getRunningServers and stopServer move entries into a dead
 * table, and getServerOutput reads from either table, dropping a dead entry once its output is
 * returned.
 */
package com.jalmedex.capeconnect.console.server;

import com.jalmedex.capeconnect.CapeConnect;
import com.jalmedex.capeconnect.console.exception.CannotStartServerException;
import com.jalmedex.capeconnect.console.exception.CannotStopServerException;
import com.jalmedex.capeconnect.console.exception.ServerStartTimeoutException;
import com.jalmedex.utils.ProductInfo;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.orbware.licensing.LicensingException;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * An remote object that is responsible for the instantiation and management of ConsoleServer instances.
 * Starting and stopping of console servers is controlled through this class.
 **/

public final class RMICCServerManagerImpl extends UnicastRemoteObject implements RMICCServerManager
{	
	private static final Logger logger = LogControl.getLogger ("ConsoleServer");

	/**
	 * Static counter shared by every instance; getNextProcessNumber and startServer increment it
	 * and launchProcess reads it to build process names, so starting from 0 the first name ends in
	 * 1.
	 */
	private static long _processIndex = 0;
	
    /**
     * Maps a server type name to its CCServerType; startServer looks types up here.
     */
    private Hashtable _serverTypeCollection  = null;
    /**
     * Type names derived from the type table, returned by getSupportedServerTypes and walked in
     * order by auto-start.
     */
    private String [] _supportedServers  = null;
    /**
     * Process name to CCRunningServer for processes believed to be alive; entries are pruned only
     * by getRunningServers and stopServer.
     */
    private Hashtable _runningServers = null;
    /**
     * Same key scheme as the running table, holding exited or stopped servers so their captured
     * output can still be fetched once.
     */
    private Hashtable _deadServers = null;
    private String _rmiHost = null;
    private int _rmiPort = 0;
    /**
     * Number of one-second lookup attempts startServer allows before giving up on a child's
     * registry binding.
     */
    private int _rmiMaxLookupRetries = 0;


    /**
     * Pre-increments the shared counter and returns the new value, so a counter at 4 yields 5.
     */
    public static long getNextProcessNumber()
    	{
    	_processIndex++;
    	return _processIndex;
    	}

    /**
     * The type table must be loaded before the supported names are derived from it, and the
     * registry is created before getAlreadyRunningServers is queried with the same host and port.
     */
    private void initialise()
    	{
		_serverTypeCollection  = CCSetupHelper.getRegisteredServers();
		_supportedServers  = CCSetupHelper.getSupportedServerTypeNames(_serverTypeCollection);
		_runningServers = new Hashtable(20);
		_deadServers = new Hashtable(10);
		_rmiHost = CCSetupHelper.getRMIHost();
		_rmiPort = CCSetupHelper.getRMIPort();

		// create local registry 
		try
			{
			// Fails when the port is taken or a registry already listens there; the guidance is
			// printed to stderr and the process exits with status 1.
			LocateRegistry.createRegistry(_rmiPort);
			}
		catch(RemoteException re)
			{
			logger.error("Unable to create local registry listening on port "+_rmiPort, re);
			System.err.println("Unable to create local registry listening on port "+_rmiPort);
			System.err.println("START ERROR...");
			System.err.println("The Console Server cannot be started on port number "+_rmiPort+" of this machine.");
			System.err.println("Check to see if the Console Server is running already or if another application is using");
			System.err.println("this port. If the port number is in use by another application then, change the value of the");
			System.err.println("com.jalmedex.capeconnect.console.rmi.rmiregistryport property to any unused port number, in the file ");
			System.err.println("../conf/console.properties");
			System.err.println("Console Server is exiting.");
			System.exit(1);
			}


		_rmiMaxLookupRetries = CCSetupHelper.getRMILookupRetries();
		
		 // get  running servers
    	 _runningServers = CCSetupHelper.getAlreadyRunningServers(_serverTypeCollection, _rmiHost, _rmiPort);
    	}
	
    /**
     * Creates an instance to provide server mangement functionality.
	 **/
	public RMICCServerManagerImpl() throws RemoteException
		{
		boolean debugEnabled = logger.isDebugEnabled();
		

		
		try
			{
			// Any exception from initialise exits with status 1 before the security manager is
			// installed or the object is bound.
			initialise();
			}
		catch (Exception e)
			{
			logger.error("Caught unknown exception during initialisation", e);
			System.exit(1);
			}

		String bindName = null;
		
		
		try
			{	
			// set security manager
			System.setSecurityManager(new CCServerSecurityManager());
			// register server locally
			String managerName = CCSetupHelper.getManagerName();
			// URL form is //host:port/name, e.g. host "localhost", port 1099 and manager name
			// "mgr" give "//localhost:1099/mgr"; rebind replaces any object already bound to that
			// name.
			bindName = new String("//"+_rmiHost+":"+_rmiPort+"/"+managerName);
			Naming.rebind(bindName,this);

			if (debugEnabled)
				logger.debug("registered server manager using name "+bindName+" with rmi registry");
			}
		catch(RemoteException re)
	           {
	           logger.error("Unknown remote exception occurred", re);
	           System.exit(1);
	           }
		catch(MalformedURLException murle)
		   {
		   logger.error("Cannot register server using badly formed URL "+bindName, murle);
		   System.exit(1);
	           }			   
		catch (Exception e)
			{
           		// Unlike the two catches above, this failure is logged only at debug level before
           		// exiting.
           		logger.debug("Unknown exception occurred,RMICCCServerManagerImpl error",  e);
           		System.exit(1);
			}			
	      		
		
		// perform automatic startup of servers if marked as "on" in the configuration 
		if (CCSetupHelper.autoStartupServers())
			{
			// get default servers from config and execute them...
			try 
				{
				// start all servers of registered types...
				CapeConnect.checkLicense();
				// The license is checked once before the loop; the first type that fails to start
				// ends the loop, leaving later types unstarted, and the exception is logged rather
				// than thrown so construction still completes.
				logger.info("Performing auto startup...");
				for (int i = 0; i < _supportedServers.length; i++)
					{
      					logger.info("Starting "+_supportedServers[i]);			
            				startServer(_supportedServers[i]);
            				}
				}
	        	catch(LicensingException le)
				{
				logger.info(le.getMessage());
				}
	        	catch(RemoteException re)
				{
				logger.error("Remote error trying to perform auto startup",re);
				}
			catch(ServerStartTimeoutException te)
				{
				logger.error("Timeout trying to perform auto startup",te);
				}
			catch(CannotStartServerException cse)
				{
				logger.error("Cannot start server trying to perform auto startup",cse);
				}
	    		}
	    	else
	    		{
	    		logger.info("Auto startup disabled.");
	    		}

		} 


	/**
	 * Returns the array built during initialisation, the same reference on every call.
	 */
	public String[] getSupportedServerTypes() throws RemoteException
		{
		return _supportedServers;
		}


	/**
	 * Returns a CCServer carrying the new process name, the type name and the remote control
	 * reference, which stays null for types that are not RMI controlled.
	 */
	public CCServer startServer(String serverType) throws RemoteException, ServerStartTimeoutException, CannotStartServerException
		{				

		boolean debugEnabled = logger.isDebugEnabled();

		CCServerType serverT = null;
		String processName = null;
		CCRunningServer rServ = null;
		CCServer server = null;
		
		
		// check if we have permission for this session.
		try
			{
			// A licensing failure is converted to CannotStartServerException so the caller sees
			// one start-failure type.
			CapeConnect.checkLicense();
			}
		catch(LicensingException le)
			{
			throw new CannotStartServerException(le.getMessage());
			}
			
		
		try
			{
			if (debugEnabled)
				logger.debug("Starting Server : type :"+serverType);
							
                	 
			// A name not present in the type table yields null and is rejected below.
			serverT = (CCServerType)_serverTypeCollection.get(serverType);
	           
	         	if (serverT == null)
				throw new CannotStartServerException(serverType+" is an unsupported server type, can't start it!");
	         		 	
			// check to see if startServer will exceed the max allowed running instances of this server  
			if (maxInstancesRunning(serverT))
				{
				// The count includes table entries whose processes have already exited but have
				// not yet been pruned, which is why the advice suggests waiting or restarting.
				String reason = "Upper limit of "+serverT.getName() +" running instances reached!"+ 
								"\nThere can only be "+serverT.getMaxInstances()+"intances executing at any one time " + "\n"+ 
								"\nAdvice..."+
								"\nThe server is either in the process of shutting down or has not shut down correctly."+
								"\nWait for a short period before trying to start it again (to allow the process to terminate)."+
								"\nIf the problem persists then restart the console-server to remove the errant process";
				throw new CannotStartServerException(reason);
				}

			
      		// get next process name
			_processIndex++;
			// Increment-then-build matches the name launchProcess builds from the same counter,
			// e.g. type "logserv" with the counter at 4 gives "logserv5".
			processName = new String(serverT.getName()+_processIndex);

			if (debugEnabled)
					logger.debug("Creating process now ...");
					
			// An IOException from exec is mapped below to a message about the start script; other
			// exceptions get a generic message.
			rServ = launchProcess(serverT);
            	
	            						
			}
		catch (CannotStartServerException csse)
			{
			// Rethrown as-is so the generic catch below does not wrap it a second time.
			throw csse;
			}
		catch (IOException ioe)
			{
			logger.error("Exception occurred attempting to launch process ",ioe);
			
			// Exception in/of CCRunningServer - log and throw a class fit for Sending across the wire :)
			String reason = "The console-server was unable to launch a new instance of "+serverT.getName()+ 
							"\nThe script containing the launch command was not found or is not executable, or the" +
							"\nscript or command caused some unknown problem when executed"+
							"\n"+
							"\nAdvice..."+
							"\nCheck that the script or command exists and is in the correct location (for correct location"+
							"\nsee the property com.jalmedex.capeconnect.console.server."+serverT.getName()+".startcmd in your" +
							"\nconsole.properties file in the /conf directory of your capeconnect installation)."+
							"\nIf applicable, check if the relevant directories, script or command have the correct execute "+
							"\npermissions. If the problem persists try executing the script from a command line to see"+
							"\nwhat problems if any are caused by the script or command.";
			throw new CannotStartServerException(reason);
			}
		catch (Exception e)
			{
			logger.error("exception occurred during process startup phase, cannot complete.",  e);
			throw new CannotStartServerException("Unknown Error occurred attempting to start server"+
										"\nException is : " +e.toString());
			}
                   
		RMICCServerControl remoteServer = null;
		boolean rmiControlled = serverT.getRMIControlled();
		
		if (debugEnabled)
			logger.debug("RMICOntrolled flag is :"+rmiControlled);
							
               
		if (rmiControlled)
			{
			if (debugEnabled)
				logger.debug("Server is RMI controlled - stand by for registration...");
			
			// The child is expected to bind under its type name, not its numbered process name, on
			// the manager's own registry.
			String serverURL = new String("//"+_rmiHost+":"+_rmiPort+"/"+serverT.getName());
			
			// Waits for server to register under <this> machines RMI Registry 
			// uses Naming.lookup()
			boolean resolved = false;
			int lookupTries = 0;
	
			// Each NotBoundException counts one try; with retries set to 3 the third failed lookup
			// throws after two one-second sleeps, and with 0 or 1 the first failure throws.
			while (!resolved)
				{
				try
					{
					if (debugEnabled)
						logger.debug("Attempting to retrieve reference to server using name "+serverURL);
					remoteServer = (RMICCServerControl)Naming.lookup(serverURL);
					// set the servers command reference within the CCRunningServer object
					rServ.setServerRef(remoteServer);
					resolved = true;
					if (debugEnabled)
						logger.debug("Server reference resolved o.k.");							
					}
				catch (NotBoundException nbe)
					{
					// wait for a second then try again
					lookupTries++;
					
					if (lookupTries >= _rmiMaxLookupRetries)
						{
						String reason = "The console-server launched an instance of "+serverT.getName()+" but it failed "+ 
										"\nto register with the console server within the "+_rmiMaxLookupRetries+" seconds allowed." + "\n"+ 
										"\nAdvice..."+
										"\nLaunch the server manually (while the console server "+
										"is still running) to see if there are"+ 
										"\nany problems with the script itself. If the manually "+
										"launched script executes correctly then"+
										"\ntry allowing more time for the server to register with the "+
										"console manager by increasing the"+
										"\nvalue of the com.jalmedex.capeconnect.console.rmi.lookupretries property "+
										"(each retry is performed at 1"+
										"\nsecond intervals)in the console.properties file in the /conf"+
										"\ndirectory of your capeconnect installation.";
	
						throw new ServerStartTimeoutException(reason);
						}
					
					// An interrupted sleep is only logged and the loop goes straight to the next
					// lookup.
					try
						{
						// sleep for a sec if not found
						Thread.sleep(1000);	
						}
					catch (InterruptedException ie)
						{
						if (debugEnabled)
							logger.debug("sleeping thread interrupted, continuing...");		
						}
					}	
				catch (Exception e)
					{
					// Any other lookup failure, such as a ClassCastException when the bound object
					// is not an RMICCServerControl, ends the wait at once without using up the
					// remaining retries.
					logger.error("Failed to register server",  e);
					// exception occurred locating server
					String reason = "The console-server launched an instance of "+serverT.getName()+" but it failed "+ 
									"\nto register with the console server within the "+_rmiMaxLookupRetries+" seconds allowed." + 
									"\nThe reason for this failure was the occurance of the following processing exception..." + 
									"\n"+e.toString();

					throw new CannotStartServerException(reason);

					}
				
				}
			}

		// add process to hashtable of servers
		_runningServers.put(processName,rServ);
		
		server = new CCServer(processName,serverT.getName(),remoteServer);

		return server;
		}
	

	
	// returns list of currently managed running servers
	// simply populates and returns current list of CCServer objects
	public CCServer [] getRunningServers() throws RemoteException
		{
		// Works in two passes: the first moves exited processes to the dead table, the second
		// builds the result from what remains running.
		boolean debugEnabled = logger.isDebugEnabled();

		CCRunningServer server = null;

		    
         	if (debugEnabled)
        		logger.debug("Getting currently running servers");
        					

		if (debugEnabled)
			{
			logger.debug("Number of entries on live server list is :"+_runningServers.size());
			logger.debug("Number of entries on dead server list is :"+_deadServers.size());
			}
		
		
        Enumeration serverCol = _runningServers.elements();
        
		while (serverCol.hasMoreElements())
			{
			server = (CCRunningServer)serverCol.nextElement();
			
			// exitValue throws IllegalThreadStateException while the process is still running, so
			// only exited processes reach the move below.
			try
				{
				// throws exception if not..
				int r = server.getProcess().exitValue();
				String sname = server.getName();
				
				if (debugEnabled)
					logger.debug("Removing dead server n:"+sname+" t:"+server.getTypeName()+" x:"+r);
								
				_deadServers.put(server.getName(),server);				
				_runningServers.remove(server.getName());

				}
			catch (IllegalThreadStateException itse)
				{
				//process still running, do nothing
				}
			}

		// now create live server collection and return in array
        CCServer [] remoteServers = new CCServer [_runningServers.size()];
        
        // The array was sized after pruning, so each remaining entry fills one slot in enumeration
        // order.
        try
        	{
        	
        	serverCol = _runningServers.elements();
        	
			for (int j = 0;serverCol.hasMoreElements();j++)
           		{
				server = (CCRunningServer)serverCol.nextElement();
				remoteServers[j] = new CCServer(server.getName(),
				                                server.getTypeName(),
																				server.getServerRef()
																			  );
				if (debugEnabled)
					logger.debug("found running server #"+j+" n:"+server.getName()+" t:"+server.getTypeName()+" r:"+server.getServerRef());																			  
           		}

			return remoteServers;
			}
		catch (Exception e)
			{
    		if (debugEnabled)
    			logger.debug("Error occurred in getRunningServers() : " + e.toString());
    		// Any failure while building the array yields null instead of a partial array.
    		return null;
			}
		}
	
	
    /**
     * Looks in the running table first, then the dead table; a dead entry is removed once found,
     * so an exited server's output can be read only once, and unknown names or lookup errors
     * return null.
     */
    public CCServerOutputSegment getServerOutput(CCServer remoteServer, int fromLine) throws RemoteException
    	{
		boolean debugEnabled = logger.isDebugEnabled();
		if (debugEnabled)
			{
			logger.debug("in getServerSystemOut(RMICCServerControl process)");
			}
		
		CCRunningServer server = null;
		String remoteServerName = remoteServer.getName();
				
		try
			{
	        if (debugEnabled)
	        	logger.debug("Checking running servers for output");
	         
	        server = (CCRunningServer)_runningServers.get(remoteServerName);

			if (server == null)
				{
	        	if (debugEnabled)
	        		logger.debug("Not found in running servers list,checking dead servers list...");
	        
				server = (CCRunningServer)_deadServers.get(remoteServerName);
				
				if ( server != null)
					{
		        	if (debugEnabled)
		        		logger.debug("removing server details from dead servers list");
						_deadServers.remove(remoteServerName);
					}				
				}   	        
			}
		catch (Exception e)
			{
    		if (debugEnabled)
    			logger.debug("Error occurred while getting server output : " + e.toString());
    		return null;
			}

			
		if ( server != null)
			{
	        if (debugEnabled)
	        	logger.debug("retrieved server output and returning... ");
			// Returns the captured output starting at fromLine, letting a caller poll for new
			// lines by passing the next line it has not seen.
			return server.getServerOutput().getSegment(fromLine);
			}
    	else
    		{
    		// couldn't find process in list of valid server objects
 			return null;
    		}

    	}
    
    
    /**
     * Stops by running the configured stop command if it is usable, otherwise by unbinding
     * RMI-controlled servers and destroying the process; either way the entry ends up in the dead
     * table.
     */
    public void stopServer(CCServer remoteServer) throws RemoteException, CannotStopServerException
		{
		boolean debugEnabled = logger.isDebugEnabled();
		
		CCRunningServer server = null;
		String remoteServerName = remoteServer.getName();
		boolean rmiControlled = remoteServer.isRMIControlled();
		
		if (debugEnabled)
			logger.debug("Stopping server :"+remoteServerName);

		try
			{
			// try to get process name		
			server = (CCRunningServer)_runningServers.get(remoteServerName);
			
			// if process name exists 	
			if (server != null)
				{
				if (debugEnabled)
					logger.debug("Match found, attempting to stop server "+remoteServerName+" ...");

				// The first whitespace-separated token is treated as the command's file path, e.g.
				// "bin/stop.sh -f" gives "bin/stop.sh".
				String stopCommand = server.getStopCMD();
				Process mproc = null;
				String stopCommandFileName = null;
				
				if (stopCommand!=null)
					{
					StringTokenizer st = new StringTokenizer(stopCommand);
					if (st.hasMoreTokens())
						stopCommandFileName = st.nextToken();	
					}
				
				// The stop command is used only when it is non-empty and its first token names an
				// existing file; in every other case the process is killed instead.
				if (debugEnabled)
					logger.debug("Stop Command file name is : "+stopCommandFileName);
                		
                	// if there is a stop command, exec that to shutdown
				if (stopCommand != null && !stopCommand.equals("") && stopCommandFileName!=null && new File(stopCommandFileName).exists())
					{
					// The stop command runs with the server's environment; the wait is on the
					// server's worker threads for up to 10 seconds each, and the original process
					// is not destroyed on this path.
					if (debugEnabled)
						logger.debug("Found stop command, executing now, command is : "+stopCommand);
					// get server to stop command and execute it
					mproc = Runtime.getRuntime().exec(stopCommand,server.getEnv());
					// create CCRunningServer to start 
					CCRunningServer stopper = new CCRunningServer(null, null ,null,null, mproc);
					// join 10 second timeout, if not finished, quit anyway
					joinWorkerThreads(server, 10);

					if (debugEnabled)
						logger.debug("All worker threads joined");
					}
				// no stop command found - look for killable process
                	else
                		{	
					if (rmiControlled)
						{
			            // Unbinds the type name that startServer looked up; a NotBoundException
			            // here falls to the generic catch and becomes CannotStopServerException.
			            String serverURL = new String("//"+_rmiHost+":"+_rmiPort+"/"+server.getTypeName());
			            if (debugEnabled)
			            	logger.debug("unbinding server from registry "+serverURL);
						Naming.unbind(serverURL);  		
						}  		
									    		                	
					mproc = server.getProcess();
					
					if (mproc == null)
						{
						if (debugEnabled)
				    		logger.debug("No stop command or process to kill - throwing exception!");
				    	// Reached when neither a usable stop command nor a process handle exists;
				    	// the entry stays in the running table.
				    	throw new CannotStopServerException("No stop command or killable process associated with server");
				    	}				    	

				    // kill the process
				    if (debugEnabled)
				    	logger.debug("No stop command, will kill associated process...");
					
					
					// destroy is followed by waitFor, which blocks until the process has actually
					// exited before the worker threads are joined.
					mproc.destroy();
							
					try
						{
						int returnCode = mproc.waitFor();
						if (debugEnabled)
				    		logger.debug("Process killed with return code : "+returnCode);
				    	// join for 5 secs max, then if not dead(or handing), kill me anyway !
						joinWorkerThreads(server, 5);

						if (debugEnabled)
							logger.debug("All worker threads joined");
						}
					catch (InterruptedException ie)
						{
						if (debugEnabled)
				    		logger.debug("exception occurred waiting for process");
						}				
				    													
                		}
				
				// After either stop path the entry moves from the running to the dead table under
				// the same name, keeping its output readable through getServerOutput.
				if (debugEnabled)
			    	logger.debug("cleaning up obsolete objects...");
				    													
				// remove details of this to be stopped server from list of running servers
				_runningServers.remove(remoteServerName);
				
				if (debugEnabled)
					logger.debug("adding "+ server.getName()+" to dead servers list");
					
				_deadServers.put(remoteServerName,server);

				}
			else
				{
				// do something if not found
				throw new CannotStopServerException("Server does not appear to be running!");
				}
			}
		catch (CannotStopServerException csse)
			{
			// Rethrown unchanged so it is not rewrapped by the generic handler below.
			throw csse;
			}
		catch (Exception e)
			{
	    	if (debugEnabled)
	    		logger.debug("Error occurred when attempting to stop server;"+ e.toString());
			// Other failures, including IOException from exec, are reported with the exception
			// text appended.
			throw new CannotStopServerException("Unknown error occurred attempting to stop server"+e);
			}
		}
		
	/**
	 * Waits up to timeout seconds for each non-null worker thread in turn, so three threads with a
	 * timeout of 10 can take up to 30 seconds; interruptions are only logged.
	 */
	private void joinWorkerThreads(CCRunningServer server,  int timeout)
		{
		boolean debugEnabled = logger.isDebugEnabled();
		Thread [] workerThreads = server.getWorkerThreads();
		
		for (int i=0;i<workerThreads.length;i++)
			{ 
			if (workerThreads[i]!=null)
				{
				try
					{
			    	workerThreads[i].join(timeout*1000);  // timeout in milis
					if (debugEnabled)
						logger.debug("joined worker thread "+i);					    														
					}	
				catch (InterruptedException ie)
					{
					if (debugEnabled)
					    logger.debug("Interrupted exception caught during thread join wait, continuing..."+i);
					}
				}
			else
				{
				if (debugEnabled)
					logger.debug("Worker thread found to be null");
				}
			}
		}
	
	/**
	* returns true if the number of running servers executing the command specified in
	* serverType and started from the console server, reaches the max allowed
	* */
	private boolean maxInstancesRunning(CCServerType serverType)
		{
		// Counts running-table entries whose type name equals this type's name, e.g. with a
		// maximum of 2 and two such entries it returns true.
		int maxInstances = serverType.getMaxInstances();
		int runningInstances = 0;
		String runningType = null;
		CCRunningServer server = null;
		
		Enumeration serverCol = _runningServers.elements();
        
		while (serverCol.hasMoreElements())
			{
			server = (CCRunningServer)serverCol.nextElement();
			
			// get running server name and match it to the server type
			// then counts instances (ignoring server name)
			runningType = server.getTypeName();
            	if (logger.isDebugEnabled())
            		logger.debug("check max instances, runType is:"+runningType+",serv Type is: "+serverType.getName());
			if (runningType.equals(serverType.getName()))
				runningInstances++;
			}
		

		// At or above the limit counts as reached, so a maximum of 0 blocks every start of that
		// type.
		if (runningInstances>=maxInstances)
			return true;
		else
			return false;	
		}
	
	
	/**
	 * Builds the process name from the counter without incrementing it, so the caller must
	 * increment first to keep names unique.
	 */
	private CCRunningServer launchProcess(CCServerType serverT) throws IOException
		{
		boolean debugEnabled = logger.isDebugEnabled();

		String processName = new String(serverT.getName()+_processIndex);
		
		if (debugEnabled)
			logger.debug("launching process :>>>"+processName+" command >"+serverT.getStartCMD());
		
		String [] temp = serverT.getEnv();
		
		if ((debugEnabled) && (debugEnabled))
			{
			logger.debug("env is >");
			for (int i=0;i<temp.length;i++)
				{
				logger.debug(temp[i]+" , ");
				}
			}
		// spawn process and get data from system.out
        	StringTokenizer st = new StringTokenizer(serverT.getStartCMD());
        	// The start command is split on whitespace into an argument array, so an argument
        	// containing spaces cannot be passed as one token.
        	int ntokens = st.countTokens();
        	String [] cmdArray = new String[ntokens];
		
        	for (int i=0;i< ntokens;i++)
            	{
    			cmdArray[i] = st.nextToken();
					if (debugEnabled)
						logger.debug("command token #"+i+" is "+cmdArray[i]);	    			    			
				}
								
        // The type's environment array replaces the child's environment and is also stored in the
        // running entry for later use by a stop command.
        String [] enviro = serverT.getEnv();

			// launch the process
		Process proc = Runtime.getRuntime().exec(cmdArray,enviro);
		
		// create CCRunningServer and return
		return new CCRunningServer(processName, serverT.getName() ,
								  	serverT.getStopCMD() , serverT.getEnv(), proc);
            
		}
		
	/**
	 * Forced shutdown exits without stopping children; otherwise each running server is stopped,
	 * with the entry typed logserv held back and stopped last, and the JVM exits with status 0
	 * once the stops return.
	 */
	public void shutdown(boolean force) throws RemoteException, CannotStopServerException
		{
		logger.info("Shutting down...");
		if (force)
			{
			System.out.println("Performing forced shut down.");
			}			
		else
			{
			CCServer [] servers = getRunningServers();
			// index of the logging server, stopped last
			int logserv = -1;	
			
			// getRunningServers prunes exited processes first, so only servers still alive are
			// stopped here.
			if (servers.length>0)
				{
				for (int i=0;i<servers.length;i++)
					{
					if (servers[i].getTypeName().equals("logserv"))
						logserv = i;
					else
						{
						System.out.println("Stopping "+servers[i].getName());
						stopServer(servers[i]);
						}
					}
				// Stopping the logserv entry last keeps it running while the other servers shut
				// down.
				if (logserv >= 0)
					{
					System.out.println("Stopping "+servers[logserv].getName());
					stopServer(servers[logserv]);
					System.out.println("Stopped "+servers[logserv].getName());
					}
					
				}
			}
		System.exit(0);
		}

	/**
	 * connectToServerManager returning null is taken to mean no manager is reachable, so one is
	 * started here; otherwise the process reports the running instance and exits with status 0,
	 * and startup exceptions are logged only at debug level.
	 */
	public static void main(String [] args)
    	{
    	boolean debugEnabled = logger.isDebugEnabled();
    	
        try
        	{
        	// assumes configuration data is used when looking establishing a reference 		
			if (CCSetupHelper.connectToServerManager(null)==null)
				{
				// startup the server
				System.out.println(ProductInfo.loadProductIdent().getProductCopyrightString());
				new RMICCServerManagerImpl();
				logger.info("Console Server listening on port "+CCSetupHelper.getRMIPort()); 				
				}
			else
				{
				System.out.println("Console server is already running.");
    			System.exit(0);
				}

        	}
		catch(RemoteException re)
			{
			if (debugEnabled)
				logger.debug("Error starting CC Console Server "+re.toString());
				}
 		catch(Exception e)
 			{
 			if (debugEnabled)
 				logger.debug("Unknown exception occurred when starting CC Server Manager "+e.toString());
			}
	    }
}
