package com.jalmedex.soapdirect;

import com.jalmedex.capeconnect.api.exception.InvalidUriException;
import com.jalmedex.capeconnect.uri.CCUriImpl;

/**
 * Immutable: all three parts are final and set only in the constructors.
 */
public class SDUri
{
	private final String soapAction;
	private final String methodNS;
	private final String methodName;
	public SDUri(String soapAction, String namespaceUri, String methodName)
	{
		this.soapAction = soapAction;
		this.methodNS = namespaceUri;
		this.methodName = methodName;
	}


	/**
	 * Keeps the original string as the SOAPAction, so a null argument stays null here while the
	 * namespace and method name become empty. splitSoapAction is overridable and runs before any
	 * subclass fields are initialised.
	 */
	public SDUri(String soapAction) throws IllegalArgumentException
	{
		SDUri uri = splitSoapAction(soapAction);
		
		this.soapAction = soapAction;
		this.methodNS = uri.getNamespaceUri();
		this.methodName = uri.getMethodName();
	}
	

	public String getSoapAction()
	{
		return this.soapAction;
	}

	
	public String getNamespaceUri()
	{
		return this.methodNS;
	}


	public String getMethodName()
	{
		return this.methodName;
	}
	
	
	/**
	 * Used to split up the given SOAPAction into its namespace
	 * and method name components. A null or empty SOAPAction
	 * yields empty namespace and method name; a SOAPAction
	 * that cannot be parsed causes an IllegalArgumentException.
	 */
	protected SDUri splitSoapAction(String soapAction)
		throws IllegalArgumentException
	{
		
		if( null == soapAction || "".equals(soapAction))
		{
			return new SDUri("","","");
		}
		try
		{
			CCUriImpl uri = new CCUriImpl(soapAction);
			return new SDUri(soapAction, uri.getNamespaceUri(), uri.getMethodName());
		}
		catch(InvalidUriException e)
		{
			// Only the message of InvalidUriException is kept; the cause is not chained.
			throw new IllegalArgumentException("failed to process SOAP Action '"
				+ soapAction + ": " + e.getMessage());
		}
	}

}
