/*
 * SDException subtype whose message comes from plain text or from a SOAP fault, formatted as "code
 * : string".
 */
package com.jalmedex.soapdirect;

public class SDSecurityException extends SDException
{

	public SDSecurityException()
	{
		super();
	}

	public SDSecurityException(String inMessage)
	{
		super(inMessage);
	}
	
	public SDSecurityException(SDFault fault)
	{
		 super(fault.getFaultCode() + " : " + fault.getFaultString());			
	}
}
