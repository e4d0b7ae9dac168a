/*
 * Declares deploying a web service from a WSDL location, with an endpoint flag.
 */
package com.jalmedex.capeconnect.api.deploy;

import com.jalmedex.capeconnect.api.exception.CCException;

import java.io.IOException;

public interface DeploymentService {
	public void deployWebService(String wsdlLocation, boolean deployEndPoint) 
		throws CCException, IOException;
}
