/*
 * Serializable bean pairing an endpoint with a user name, with constants for a store root QName
 * and the "endpoints" name; both setters trim.
 */
package com.jalmedex.capeconnect.interceptors;

import java.io.Serializable;

import javax.xml.namespace.QName;

public class TrustedEndpoint implements Serializable 
{
	public static final QName STORE_ROOT = new QName("http://www.jalmedex.com/capeconnect/40/trustedendpoints", "CapeConnect");
	public static final String ENDPOINTS_NAME = "endpoints";
	private String endpoint;
	private String userName;

	public String getEndpoint() 
	{
		return endpoint;
	}

	public void setEndpoint(String endpoint) 
	{
		// Remove all leading and trailing spaces.
		this.endpoint = (endpoint == null) ? endpoint : endpoint.trim();
	}	
	
	public String getUserName() 
	{
		return userName;
	}

	public void setUserName(String userName) 
	{
		// Remove all leading and trailing spaces.
		this.userName = (userName == null) ? userName : userName.trim();
	}	

	
}
