/*
 * Exercises a remote server-control object over RMI by calling its methods in a fixed order and
 * printing each result. main builds an RMI name from two properties, looks the object up and
 * passes it to the constructor, which runs every test. The tests run ping, the name property, the
 * current state, the valid next states, a move to "paused", then a move to "bonkers". An exception
 * from any of the first five ends the run in the outer handlers.
 */
package com.jalmedex.capeconnect.console.server;

import com.jalmedex.capeconnect.console.exception.InvalidNextStateException;

import java.io.IOException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.Properties;

/**
 * Test class, can be run against a running RMICCServerControl
 * It should be run with the RMIRegistry running
 */
public class RMICCServerControlTest 
{
	/**
	 * Set before any test runs; every test call goes through this reference.
	 */
	private RMICCServerControl _testServer;
	
	public RMICCServerControlTest(RMICCServerControl server)
	{
		try
		{
			_testServer = server;
			
			System.out.println("Test 1 : executing ping");
			_testServer.ping();
			
			System.out.println("Test 2 :  getProperty(String property), property = name");
			String name = _testServer.getProperty("name");
			System.out.println("retrieved, name  property is " + name);
			
			System.out.println("Test 3 : getState()");
			String state = _testServer.getState();
			System.out.println("current state is " + state) ;
			
			System.out.println("Test 4 : getValidNextStates()");
			String[] vStates = _testServer.getValidNextStates();
			// The last state is printed after the loop so the line ends without a trailing comma;
			// an empty array prints nothing.
			for(int i = 0; i < vStates.length - 1; i++)
			{
				System.out.print("Valid next states are " + vStates[i] +",");
			}
			if(vStates.length > 0) System.out.println(vStates[vStates.length - 1]);
			
			// try a valid next state
			CCStateCommand cmd = new CCStateCommand("paused");
			System.out.println("Test 5 : moveToNewState(CCStateCommand stateCMD), stateCMD is " + cmd);
			// Whether "paused" is accepted depends on the current state; a rejection here is not
			// caught locally, so it reaches the generic handler and test 6 never runs.
			String newState = _testServer.moveToNewState(cmd);
			System.out.println("New state is " + newState);
			
			// try an invalid next state
			try
			{
				CCStateCommand badcmd = new CCStateCommand("bonkers");
				System.out.println("Test 6 : moveToNewState(CCStateCommand stateCMD), stateCMD is " + badcmd);
				// Expected to be rejected; the handler below reports it and the constructor then
				// returns normally.
				newState = _testServer.moveToNewState(badcmd);
				System.out.println("New state is " + newState);
			}
			catch(InvalidNextStateException inse) { System.err.println("Test 6 : exception occurred : " + inse.toString()); }
			catch(RemoteException e) 
			{ 
				System.err.println("Unknown exception occurred during test 6: " + e.toString());
				e.printStackTrace(); 
			}
			
		}
		catch(RemoteException re)
		{
			System.err.println("Exception occurred accessing remote object : " + re.toString());
			re.printStackTrace();
		}
		catch(Exception e)
		{
			System.err.println("Unknown exception occurred : " + e.toString());
			e.printStackTrace();
		}
	}
	
	public static void main(String args[])
	{
		try
		{
			Properties capeProperties = CCSetupHelper.props;
			
			String rmiHost = capeProperties.getProperty("com.jalmedex.ccconsole.rmi.rmiregistry");
			String ccxName = capeProperties.getProperty("com.jalmedex.ccconsole.rmi.ccxname");

			// For example, host "localhost" and name "ccx" give "//localhost/ccx"; a missing
			// property is concatenated as the text "null".
			String rmiURL = new String("//" + rmiHost + "/" + ccxName);
			System.out.println("Attempting to retrieve reference to server manager using name " + rmiURL);
			
			// Naming.lookup reports a bad URL or unreachable registry with IOException subclasses,
			// so such failures print through the "Cannot load properties" handler.
			RMICCServerControl remoteServer = (RMICCServerControl)Naming.lookup(rmiURL);
			new RMICCServerControlTest(remoteServer);
		}
		catch(IOException ioe) { System.err.println("Cannot load properties : " + ioe.toString()); }
		catch(Exception e)
		{
			System.err.println("RMICCServerManagerTest error : " + e.toString());
			e.printStackTrace();
		}
	}
}
