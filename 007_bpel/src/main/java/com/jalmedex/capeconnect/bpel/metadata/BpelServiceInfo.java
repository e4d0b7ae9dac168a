package com.jalmedex.capeconnect.bpel.metadata;

import com.jalmedex.capeconnect.application.ApplicationInitException;
import com.jalmedex.capeconnect.application.config.ApplicationDescriptor;
import com.jalmedex.capeconnect.application.config.Wsdl;
import com.jalmedex.capeconnect.application.impl.ApplicationContextBuilder;
import com.jalmedex.capeconnect.application.metadata.PortInfo;
import com.jalmedex.capeconnect.application.metadata.ServiceInfo;
import com.jalmedex.capeconnect.rpc.ServiceImpl;
import com.jalmedex.capeconnect.soap.proxy.WSProxy;
import com.jalmedex.capeconnect.soap.proxy.WSProxyFactory;
import com.jalmedex.capeconnect.wsdl.WSDLUtils;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.net.URL;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.xml.namespace.QName;

/**
 * This class contains all the metadata for an individual
 * WSDL service/port mapping.
 *
 */
public class BpelServiceInfo
{
	/** Logger */
	private static final Logger logger = LogControl.getLogger (BpelServiceInfo.class);
	
	/** i18n */
	private static final I18NHelper resources = I18NHelper.getInstance (BpelServiceInfo.class);

	/** Create context */
	private static final ApplicationContextBuilder builder = new ApplicationContextBuilder ();

	/** Qualified service name */
	private QName serviceQName;
	/** Service information */
	private ServiceImpl service;
	/** Port information */
	private PortInfo portInfo;
	/** Connection to the service */
	private WSProxy proxy;
	/** WSDL */
	private Definition definition;

	/** Cache hash code */
	private int hashCode = -1;

	/**
	 * <code>BpelServiceInfo</code> constructor
	 * @param process	the metadata describing the process
	 * @param service	qualified name of the service
	 * @param port		port name
	 */
	public BpelServiceInfo (BpelProcessInfo process, String service, String port)
		throws BpelMetadataException
	{
		// All resolution happens during construction; any failure throws, so a constructed
		// instance has its service, proxy and WSDL definition in place.
		setServiceInfo (process, service, port);
	}
	
	/**
	 * Create the service/port mapping configuration details
	 * @param process		the metadata describing the process
	 * @param serviceName	the service QName
	 * @param portName		the port name
	 */
	protected void setServiceInfo (BpelProcessInfo process, String serviceName, String portName)
		throws BpelMetadataException
	{
		// The order matters: the QName is needed to find the import, the service supplies the port
		// info and WSDL location, the port gives the proxy's endpoint, and the location is parsed
		// last.
		setServiceName (process, serviceName);
		
		setService (process);
		
		setPortInfo (portName);
		
		setProxy (process);
		
		setDefinition ();
	}
	
	private void setServiceName (BpelProcessInfo process, String service)
		throws BpelMetadataException
	{
		// An unprefixed service name resolves to the process target namespace, and an unmapped
		// prefix throws.
		this.serviceQName = process.createQName (service);
	}
	
	/**
	 * Set the <code>ServiceImpl</code> variable to give us access to the
	 * <code>ServiceInfo</code> metadata
	 * @param  process	the metadata describing the process
	 */
	private void setService (BpelProcessInfo process)
		throws BpelMetadataException
	{
		// get the location of WSDL import
		URL location = process.getImportFromNs (serviceQName.getNamespaceURI());
		// The service's namespace must already have a WSDL import registered through addImport.
		if (location == null)
			throw new BpelMetadataException (resources.msg ("cannot.find.wsdl.location", serviceQName.getNamespaceURI()));
		
		this.service = new ServiceImpl (serviceQName, location);
	}
	
	/**
	 * Set the <code>PortInfo</code> variable to give us access to <code>port</code>
	 * metadata
	 * @param  port		the port name
	 */
	private void setPortInfo (String port)
	{
		// The result is not checked here; setProxy dereferences it through getEndpoint.
		this.portInfo = service.getServiceInfo().getPortInfo (port);
	}

	/**
	 * Set the <code>Definition</code> variable
	 */
	private void setDefinition ()
		throws BpelMetadataException
	{
		try
		{
			// A parse failure is rethrown as a metadata exception that carries the WSDL location
			// and keeps the cause.
			this.definition = WSDLUtils.parseWSDL (getLocation());
		}
		catch (WSDLException e)
		{
			throw new BpelMetadataException (resources.msg ("cannot.parse.wsdl", getLocation()), e);
		}
	}
	
	/**
	 * Create the <code>WSProxy</code> instance to connect to this
	 * port/service
	 * @param process	the metadata describing the process
	 */
	private void setProxy (BpelProcessInfo process)
		throws BpelMetadataException
	{
		// The proxy factory gets a descriptor that contains only the WSDL location.
		Wsdl wsdl = new Wsdl ();
		wsdl.setLocation (getLocation().toExternalForm());

		ApplicationDescriptor descriptor = new ApplicationDescriptor ();
		descriptor.setWsdl (wsdl);

		try
		{
			// The proxy is named after the service's local part and resolves against the process
			// base URL.
			this.proxy = WSProxyFactory.createSoapProxy (getEndpoint(), serviceQName.getLocalPart(), descriptor, process.getBaseUrl(), service);
		}
		catch (ApplicationInitException e)
		{
			throw new BpelMetadataException (resources.msg ("error.creating.proxy", getLocation()), e);
		}
	}

	/**
	 * Returns the <code>WSProxy</code> instance to connect to this
	 * port/service
	 * @return	connection to the port
	 */
	public WSProxy getProxy ()
	{
		return proxy;
	}

	/**
	 * Returns the <code>Definition</code> of the WSDL
	 * @return	<code>Definition</code>
	 */
	public Definition getDefinition ()
	{
		return definition;
	}

	/**
	 * Returns the <code>location</code> of the WSDL
	 * @return	<code>URL</code> location
	 */
	public URL getLocation ()
	{
		return getServiceInfo().getWsdlLocation();
	}

	/**
	 * Returns the <code>targetNamespace</code> of the WSDL
	 * @return	<code>targetNamespace</code>
	 */
	public String getNs ()
	{
		return getServiceInfo().getTargetNamespace();
	}
	
	/**
	 * Get the <code>ServiceInfo</code> of the WSDL
	 * @return	service information
	 */
	public ServiceInfo getServiceInfo ()
	{
		return service.getServiceInfo();
	}
	
	/**
	 * Get the <code>PortInfo</code> of the WSDL
	 * @return	port information
	 */
	public PortInfo getPortInfo ()
	{
		return portInfo;
	}

	/**
	 * Get the service <code>endpoint</code> of the WSDL
	 * @return	end point
	 */
	private String getEndpoint ()
		throws BpelMetadataException
	{
		return getPortInfo().getEndpoint();
	}

	public String toString ()
	{
		return new StringBuffer ().append (super.toString())
			.append ("[serviceInfo=")
			.append (getServiceInfo().getName())
			.append (", portInfo=")
			.append (getPortInfo().getName())
			.append (']')
			.toString ();
	}
	
	public boolean equals (Object o)
	{
		// try some shortcuts first
		if (o == null)
			return false;
		else if (this == o)
			return true;
		// if not the expected object then must be different
		else if (!(o instanceof BpelServiceInfo))
			return false;
		
		BpelServiceInfo info = (BpelServiceInfo)o;
		// finally compare names
		QName thisService = this.getServiceInfo().getName();
		QName thatService = info.getServiceInfo().getName();
		String thisPort = this.getPortInfo().getName();
		String thatPort = info.getPortInfo().getName();
		
		// Equal when the service QName and port name match; the WSDL namespace and endpoint are
		// not compared separately.
		return (thisService == thatService || thisService.equals (thatService))
				&& (thisPort == thatPort || thisPort.equals (thatPort));
	}
	
	public int hashCode ()
	{
		// computed once and cached
		if (hashCode == -1)
			hashCode = getNs().hashCode() ^ getServiceInfo().getName().getLocalPart().hashCode() ^ getPortInfo().getName().hashCode();
		
		return hashCode;
	}

	/**
	 * Compares by local service name.  Throws an exception if
	 * <code>Object o</code> is not an instance of this class
	 * @param o	<code>BpelServiceInfo</code>
	 * @return	negative, zero or positive as this service name is less than, equal to or greater than the other
	 * @throws ClassCastException	if object is <code>null</code> or not of the same class
	 */
	public int compareTo (Object o)
	{
		if (o == null)
			throw new ClassCastException ("null");
		else if (!(o instanceof BpelServiceInfo))
			throw new ClassCastException (o.getClass().getName());
		
		BpelServiceInfo info = (BpelServiceInfo)o;
		// Orders by local service name only, so services from different namespaces or ports can
		// compare as 0 while unequal.
		return this.getServiceInfo().getName().getLocalPart().compareTo (info.getServiceInfo().getName().getLocalPart());
	}
}
