/*
 * HTTP SOAP transport that reports "https" as its protocol, with SSL initialized once at class
 * load.
 */
package com.jalmedex.soapdirect;

import com.jalmedex.utils.net.SSLUtils;

public class SDSOAPHTTPSTransport extends SDSOAPHTTPTransport
{
	private static final String PROTOCOL = "https";
	
	static
	{
		SSLUtils.initSSL();
	}

	public String getProtocol()
	{
		return PROTOCOL;
	}
}
