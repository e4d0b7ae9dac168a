package com.jalmedex.capeconnect.bpel.metadata;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import javax.wsdl.Operation;
import javax.wsdl.PortType;

/**
 * This class contains common metadata for the <i>receive</i> and
 * <i>reply</i> activity attributes and children
 *
 */
abstract class BpelReceiveReplyInfo
	extends BpelActivityInfo
{
	/** Logger */
	private static final Logger logger = LogControl.getLogger (BpelReceiveReplyInfo.class);
	
	/** i18n */
	private static final I18NHelper resources = I18NHelper.getInstance (BpelReceiveReplyInfo.class);

	/** Port connection */
	private PortType portType;
	/** Port operation */
	private Operation operation;
	/** The variable container */
	private BpelContainerInfo container;

	/**
	 * Creates the root class for <i>receive</i> and <i>reply</i>
	 * @param activity	name of the activity
	 * @param process	<code>BpelProcessInfo</code>
	 */
	protected BpelReceiveReplyInfo (String activity, BpelProcessInfo process)
	{
		super (activity, process);
	}

	/**
	 * Populate the metadata for the <i>portType</i>, <i>operation</i> and
	 * <i>container</i> attributes
	 * @param portType		qualified name of port type
	 * @param operation		name of the operation
	 * @param container		qualified name of the container
	 */
	public void setInfo (String portType, String operation, String container)
		throws BpelMetadataException
	{
		// The string is resolved by the inherited getPortType; a null result becomes a metadata
		// exception naming the activity.
		this.portType = getPortType (portType);
		if (this.portType == null)
			throw new BpelMetadataException (resources.msg ("cannot.find.receive.reply.porttype", portType, getActivity()));

		// need to maintain a reference for faster invocations
		this.operation = this.portType.getOperation (operation, null, null);
		if (this.operation == null)
			throw new BpelMetadataException (resources.msg ("cannot.find.receive.reply.operation", operation, portType, getActivity()));

		// may be nothing if only establishing a connection
		if (container != null)
		{
			this.container = getContainer (container);
			if (this.container == null)
				throw new BpelMetadataException (resources.msg ("cannot.find.receive.reply.container", container, getActivity()));
		}
	}
	
	/**
	 * Returns the port connection
	 * @return	port connection
	 */
	public PortType getPortType ()
	{
		return portType;
	}
	
	/**
	 * Returns the operation
	 * @return	operation
	 */
	public Operation getOperation ()
	{
		return operation;
	}
	
	/**
	 * Returns the container metadata
	 * @return	container metadata
	 */
	public BpelContainerInfo getContainer ()
	{
		return container;
	}

	/**
	 * Returns the service information for the <i>port</i>
	 * @return	<code>BpelServiceInfo</code>
	 */
	public BpelServiceInfo getService ()
	{
		// Null until setInfo has set the port type. The lookup uses the port type's namespace,
		// which must equal the WSDL targetNamespace the service was registered under.
		if (portType == null) return null;
		
		return getProcess().getServiceFromNs (portType.getQName().getNamespaceURI());
	}

	protected String toStringActivity ()
	{
		// Call only after setInfo has succeeded; portType and operation are dereferenced without
		// checks.
		return new StringBuffer ().append ("port=")
					.append (portType.getQName())
					.append (", operation=")
					.append (operation.getName())
					.append (", container=")
					.append (container == null ? null : container.getName())
					.toString ();
	}
	
	public boolean equals (Object o)
	{
		if (o == null)
			return false;
		else if (this == o)
			return true;
		else if (!(o instanceof BpelReceiveReplyInfo))
			return false;
		else if (!super.equals (o))
			return false;
		else
		{
			BpelReceiveReplyInfo i = (BpelReceiveReplyInfo)o;
			// A null operation means setInfo has not completed, and such an info equals only
			// another in the same state.
			if (this.operation == null || i.operation == null)
				return this.operation == i.operation;
			// Operations are compared by name and port types by QName, so separately loaded WSDL
			// objects still compare equal.
			return this.operation.getName().equals (i.operation.getName())
					&& (this.portType.getQName() == i.portType.getQName() || this.portType.getQName().equals (i.portType.getQName()))
					&& (this.container == i.container || this.container != null && this.container.equals (i.container));
		}
	}
	
	public int hashCode ()
	{
		int hashCode = super.hashCode ();
		if (operation != null)
		{
			// These fields are mixed in only once the operation is set, the same condition the
			// null branch in equals tests.
			hashCode ^= operation.getName().hashCode();
			hashCode ^= portType.getQName().hashCode ();
			if (container != null)
				hashCode ^= container.hashCode();
		}
		return hashCode;
	}
}
