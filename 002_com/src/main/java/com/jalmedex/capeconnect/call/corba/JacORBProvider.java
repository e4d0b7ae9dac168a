package com.jalmedex.capeconnect.call.corba;

import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.util.Properties;

import org.omg.CORBA.ORB;

//
// Class JacORBProvider
//
// Purpose: Utility for obtaining valid ORB for JacORB 
//

public class JacORBProvider 
{
	
	/**
	 * Creates the ORB on first use; synchronization makes concurrent first callers share one
	 * instance. With null args and empty properties, ORB.init takes the ORB implementation from
	 * system properties or orb.properties.
	 */
	public static synchronized ORB getORBInstance()
	{
		if ( orb == null )
		{
			/* create and initialize the ORB */   
			orb = ORB.init(initArgs, initProperties);
		}

		return orb;
	}
    
	//Attributes
    private static final String MODULE = 
        "capeconnect.call-corba.JacORBProvider";

	//add debug flag/logs using the module name
	public static final DebugFlag DEBUG =  DebugControl.getDebugFlag(MODULE);
    protected static final Logger logger = LogControl.getLogger(MODULE);
    
    private static ORB orb = null;
    
	// args to be passed to the ORB init
	private static String[] initArgs = null;
    
	// empty set of properties to be passed to the ORB init
	private static Properties initProperties = new Properties();
} //end class
