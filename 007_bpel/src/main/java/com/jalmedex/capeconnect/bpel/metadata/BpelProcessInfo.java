package com.jalmedex.capeconnect.bpel.metadata;

import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.bpel.BpelException;
import com.jalmedex.capeconnect.bpel.BpelProcess;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * This class contains all the metadata about a <code>BpelProcess</code> including
 * namespaces, imports, services, containers, sequences and fault handlers
 *
 */
public class BpelProcessInfo implements BpelFaultHolderInfo, Comparable
{
	/** Logger */
	private static final Logger logger = LogControl.getLogger (BpelProcessInfo.class);
	
	/** i18n */
	private static final I18NHelper resources = I18NHelper.getInstance (BpelProcessInfo.class);

	/** Prefix used for the target namespace mapping */
	private static final String TARGET_NAMESPACE_PREFIX = "__targetNamespace";

	/** Qualified name string -> QName cache */
	private Map qnames = CollectionsFactory.createMap (17);
	/** Base URL of metadata */
	private URL baseUrl;
	/** Name of the <code>process</code> */
	private String name;
	/** Namespace mappings */
	private Map namespaces = CollectionsFactory.createMap (11);
	/** Import mappings */
	private Map imports = CollectionsFactory.createMap (11);
	/** Service/port mappings */
	private Map services = CollectionsFactory.createMap (11);
	/** Mappings of QName -> <code>BpelContainerInfo</code> */
	private Map containers = CollectionsFactory.createMap (11);
	/** Sequence activities */
	private List sequences = new ArrayList (11);
	/** Registry of fault handlers */
	private List handlers = new ArrayList (11);

	/**
	 * Only the base URL is set here; the name, the target namespace and every mapping are filled
	 * in later through the add and set methods.
	 */
	public BpelProcessInfo (URL baseUrl)
		throws BpelMetadataException
	{
		setBaseUrl (baseUrl);
	}
	
	/**
	 * Set the baseline url of metadata
	 * @param url	baseline url
	 */
	public void setBaseUrl (URL url)
	{
		baseUrl = url;
	}
	
	/**
	 * Get the baseline url of metadata
	 * @return	baseline url
	 */
	public URL getBaseUrl ()
	{
		return baseUrl;
	}
	
	/**
	 * Set the name of this <code>BpelProcess</code>
	 * @param name	name
	 */
	public void setName (String name)
	{
		this.name = name;
	}

	/**
	 * Get the name of this <code>BpelProcess</code>
	 * @return	name
	 */
	public String getName ()
	{
		return name;
	}
	
	/**
	 * Set the target namespace of the <code>BpelProcess</code>
	 * @param ns	namespace
	 */
	public void setTargetNs (String ns)
	{
		// The target namespace is kept in the prefix map under a reserved prefix, so createQName
		// resolves unprefixed names to it and getNamespaces includes it; a document prefix spelled
		// the same would replace it.
		addNamespace (TARGET_NAMESPACE_PREFIX, ns);
	}

	/**
	 * Get the target namespace of the <code>BpelProcess</code>
	 * @return	namespace
	 */
	public String getTargetNs ()
	{
		return getNamespace (TARGET_NAMESPACE_PREFIX);
	}
	
	/**
	 * Add a namespace mapping to the metadata
	 * @param prefix	prefix of the namespace
	 * @param ns		namespace value
	 */
	public void addNamespace (String prefix, String ns)
	{
		namespaces.put (prefix, ns);
	}
	
	/**
	 * Returns the namespace of the prefix
	 * @param prefix	prefix
	 * @return	namespace, if found, null otherwise
	 */
	public String getNamespace (String prefix)
	{
		return (String)namespaces.get (prefix);
	}
	
	/**
	 * Returns a unmodifiable map of prefix to namespace mappings
	 * @return	unmodifiable map
	 */
	public Map getNamespaces ()
	{
		return Collections.unmodifiableMap (namespaces);
	}
	
	/**
	 * Add (WSDL) import to the metadata
	 * @param ns	namespace of the import
	 * @param location	location of the import
	 */
	public void addImport (String ns, URL location)
	{
		imports.put (ns, location);
	}
	
	/**
	 * Get the WSDL location of the namespace prefix
	 * @param prefix	namespace prefix to find
	 * @return	URL of the WSDL, null if not found
	 */
	public URL getImportFromPrefix (String prefix)
	{
		String ns = getNamespace (prefix);
		// Two lookups, prefix to namespace and then namespace to import URL; an unmapped prefix
		// returns null without touching the import map.
		return ns == null ? null : getImportFromNs (ns);
	}
	
	/**
	 * Get the WSDL location of the namespace
	 * @param ns	namespace to find
	 * @return	URL of the WSDL, null if not found
	 */
	public URL getImportFromNs (String ns)
	{
		return (URL)imports.get (ns);
	}
	
	/**
	 * Returns a unmodifiable map of namespace to imports
	 * @return	unmodifiable map
	 */
	public Map getImports ()
	{
		return Collections.unmodifiableMap (imports);
	}
	
	/**
	 * Add service mapping to the metadata
	 * @param service	metadata describing a service/port mapping
	 */
	public void addService (BpelServiceInfo service)
	{
		// Keyed by the WSDL targetNamespace, so a second service from the same namespace replaces
		// the first.
		services.put (service.getNs(), service);
	}
	
	/**
	 * Returns a unmodifiable map of namespace to service/port mappings
	 * @return	unmodifiable map
	 */
	public Map getServices ()
	{
		return Collections.unmodifiableMap (services);
	}
	
	/**
	 * Get the service/port mappings from namespace prefix
	 * @param prefix	namespace prefix to find
	 * @return	metadata describing a service/port mapping, null if not found
	 */
	public BpelServiceInfo getServiceFromPrefix (String prefix)
	{
		String ns = getNamespace (prefix);
		return ns == null ? null : getServiceFromNs (ns);
	}
	
	/**
	 * Get the service/port mappings from namespace.  This namespace
	 * should match the <i>targetNamespace</i> of the WSDL file
	 * @param ns	namespace to find
	 * @return	metadata describing a service/port mapping, null if not found
	 */
	public BpelServiceInfo getServiceFromNs (String ns)
	{
		return (BpelServiceInfo)services.get (ns);
	}
	
	/**
	 * Add container to the metadata
	 * @param container	metadata describing a variable container
	 */
	public void addContainer (BpelContainerInfo container)
	{
		// getContainer looks up by the QName from createQName, so this key must equal that QName
		// or the container is never found.
		containers.put (container.getName(), container);
	}
	
	/**
	 * Returns a unmodifiable map of QName to container mappings
	 * @return	unmodifiable map
	 */
	public Map getContainers ()
	{
		return Collections.unmodifiableMap (containers);
	}
	
	/**
	 * Get the container from the <code>QName</code>
	 * @param qname	qualified name of the <i>container</i>
	 * @return	metadata describing a variable container, null if not found
	 */
	public BpelContainerInfo getContainer (String qname)
		throws BpelMetadataException
	{
		// Unlike the QName overload, this throws rather than returning null when the prefix has no
		// namespace mapping.
		return getContainer (createQName (qname));
	}
	
	/**
	 * Get the container from the <code>QName</code>
	 * @param qname	qualified name of the <i>container</i>
	 * @return	metadata describing a variable container, null if not found
	 */
	public BpelContainerInfo getContainer (QName qname)
	{
		return (BpelContainerInfo)containers.get (qname);
	}
	
	/**
	 * Add sequence to the metadata
	 * @param sequence	metadata describing the sequence activity
	 */
	public void addSequence (BpelSequenceInfo sequence)
	{
		sequences.add (sequence);
	}
	
	/**
	 * Get the sequences found in the <code>process</code>
	 * @return	unmodifiable list of metadata describing the sequence activity
	 */
	public List getSequences ()
	{
		return Collections.unmodifiableList (sequences);
	}
	
	/**
	 * Add a fault handler to the metadata
	 * @param faultName		name of the fault
	 * @return	metadata describing a fault handler
	 */
	public BpelFaultHandlerInfo addFaultHandler (String faultName)
		throws BpelMetadataException
	{
		// The handler keeps a reference to this process; if its constructor throws, nothing is
		// added to the list.
		BpelFaultHandlerInfo handler = new BpelFaultHandlerInfo (this, faultName);
		handlers.add (handler);
		return handler;
	}
	
	/**
	 * Returns a list of all the fault handlers found
	 * @return	unmodifiable list
	 */
	public List getFaultHandlers ()
	{
		return Collections.unmodifiableList (handlers);
	}
	
	/**
	 * Convenience method to return a <code>QName</code>.  We
	 * Use the underlying namespace registry to create or find
	 * the <code>QName</code>
	 * @param qname		string representation of the <code>QName</code>
	 * @return	<code>QName</code>
	 */
	QName createQName (String qname)
		throws BpelMetadataException
	{
		// The cache is keyed by the raw string, so a cached QName keeps its namespace even if
		// addNamespace later remaps that prefix.
		QName name = (QName)qnames.get (qname);
		if (name == null)
		{
			// if have ':' then must have a namespace
			int sep = qname.indexOf (':');
			// is -1 if no ':' so can still do operations
			String prefix = sep == -1 ? TARGET_NAMESPACE_PREFIX : qname.substring (0, sep);
			// Only the first colon splits: "tns:Order" gives prefix "tns" and local "Order",
			// "Order" uses the target namespace prefix, and "a:b:c" gives prefix "a" and local
			// "b:c".
			String local = sep == -1 ? qname : qname.substring (sep + 1);
			String ns = getNamespace (prefix);
			// An unknown prefix, or an unprefixed name with no target namespace set, fails here
			// and nothing is cached.
			if (ns == null)
				throw new BpelMetadataException (resources.msg ("cannot.find.namespace.for.qname", qname));
			name = new QName (ns, local);
			// remember so we can save on resources
			qnames.put (qname, name);
		}
		return name;
	}
	
	/**
	 * Factory method to create an instance of the <code>BpelProcess</code>
	 * class.
	 * @param ctx	app server context
	 * @return instance of <code>BpelProcess</code>
	 */
	public BpelProcess createProcess (ServerApplicationContext ctx)
		throws BpelException
	{
		return new BpelProcess (this, ctx);
	}
	
	public String toString ()
	{
		// The namespace map is not included in this output.
		return new StringBuffer ().append (super.toString()).append ("[name=")
			.append (name)
			.append (", targetNamespace=")
			.append (getTargetNs())
			.append (", imports=")
			.append (imports)
			.append (", services=")
			.append (services)
			.append (", containers=")
			.append (containers)
			.append (", sequences=")
			.append (sequences)
			.append (", handlers=")
			.append (handlers)
			.append (']')
			.toString ();
	}
	
	/**
	 * Equality rests on the target namespace alone, so two infos with different names, services or
	 * containers but the same target namespace are equal; two with no target namespace are also
	 * equal.
	 */
	public boolean equals (Object o)
	{
		// try some shortcuts first
		if (o == null)
			return false;
		else if (this == o)
			return true;
		// if not the expected object then must be different
		else if (!(o instanceof BpelProcessInfo))
			return false;
		
		// finally compare target namespaces
		BpelProcessInfo info = (BpelProcessInfo)o;
		String thisNs = this.getTargetNs();
		String thatNs = info.getTargetNs();
		return thisNs == thatNs || thisNs != null && thisNs.equals (thatNs);
	}
	
	public int hashCode ()
	{
		String ns = getTargetNs ();
		// Matches equals: a missing target namespace hashes to 0, and two equal infos always share
		// a hash.
		return ns == null ? 0 : ns.hashCode ();
	}
	
	/**
	 * Compares by target namespace.  Throws an exception if
	 * <code>Object o</code> is not an instance of this class
	 * @param o	<code>BpelProcessInfo</code>
	 * @return	negative, zero or positive as this target namespace is less than, equal to or greater than the other
	 * @throws ClassCastException	if object is <code>null</code> or not of the same class
	 */
	public int compareTo (Object o)
	{
		if (o == null)
			throw new ClassCastException ("null");
		else if (!(o instanceof BpelProcessInfo))
			throw new ClassCastException (o.getClass().getName());
		
		BpelProcessInfo info = (BpelProcessInfo)o;
		// Both infos need a target namespace set; a null on either side throws
		// NullPointerException instead of ordering.
		return getTargetNs().compareTo (info.getTargetNs());
	}
}
