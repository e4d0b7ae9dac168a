package com.jalmedex.capeconnect.call.corba;

import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.appmanager.data.ServerDetails;
import com.jalmedex.invocation.InvocationRequest;
import com.jalmedex.invocation.InvocationResponse;

import java.util.Properties;

//
//Interface ICORBACallHelper
//
//Purpose: Helper interface.
//
public interface ICORBACallHelper
{
	
	/**
	 * called to parse the config options
	 */
	public void parseConfigProperties(Properties props);
	  	        
   
	/**
	 * Initialize the helper
	 * 
	 * @param serverDetails -- server for the corba targets
	 * @throws CCException
	 */
	public void init(ServerDetails serverDetails) throws CCException;
    

	/**
	 * Invoke a corba call 
	 * 
	 * @param reference -- the target object to invoke
	 * @param ir -- the invocation request
	 * @return InvocationResponse
	 */
	public InvocationResponse invoke(
			org.omg.CORBA.Object reference, InvocationRequest ir);


}
