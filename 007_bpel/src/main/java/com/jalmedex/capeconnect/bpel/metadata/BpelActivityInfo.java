package com.jalmedex.capeconnect.bpel.metadata;

import com.jalmedex.capeconnect.bpel.BpelActivity;
import com.jalmedex.capeconnect.bpel.BpelException;
import com.jalmedex.capeconnect.bpel.BpelProcess;
import com.jalmedex.capeconnect.bpel.parser.BpelSaxUtils;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import javax.wsdl.PortType;
import javax.xml.namespace.QName;

/**
 * Represent the metadata for a BPEL activity.
 */
public abstract class BpelActivityInfo implements Comparable {
    /**
	 * Stored reference to the logger.
	 */
	private static final Logger logger = LogControl.getLogger(BpelActivityInfo.class);

    /**
     * Cached acess to resource bundle.
     */
    private static final I18NHelper resources = I18NHelper.getInstance(BpelActivityInfo.class);

    /**
     * The optional name of the activity, qualified with the target
     * namespace of the process.
     */
    private QName name;
    
    /**
     * The BPEL activity.
     */
    private String activity;
    
    /**
     * The process for this activity.
     */
    private transient BpelProcessInfo process;
    
    /**
     * Protected constructor.
     * 
     * @param activity The name of the activity.
     * @param process Back link to process.
     */
    protected BpelActivityInfo(String activity, BpelProcessInfo process) {
        setActivity(activity);
        // setName needs the process, so it is stored here and should stay non-null.
        setProcess(process);
    }
    
    /**
	 * Create the activity from the metadata.
     * 
     * @param process The process to which the activity belongs.
	 * @return The created BPEL activity.
	 */
	public abstract BpelActivity createActivity(BpelProcess process) throws BpelException;

    /**
     * @param activity The activity to set.
     */
    protected void setActivity(String activity) {
        this.activity = activity;
    }

    /**
     * @return Returns the activity.
     */
    public String getActivity() {
        return activity;
    }

    /**
     * @param process The process to set.
     */
    protected void setProcess(BpelProcessInfo process) {
        this.process = process;
    }

    /**
     * @return Returns the process.
     */
    public BpelProcessInfo getProcess() {
        return process;
    }
    
	public void setName(String s) {
		if (s != null) {
			// The name takes the process target namespace; a null argument keeps any earlier name
			// rather than clearing it.
			this.name = new QName (this.getProcess().getTargetNs(), s);
		}
	}
	
	public QName getName() {
		return this.name;
	}

    /**
     * Utility to get the portType for the qualified name.
     * 
     * @param qname The qualified name for the portType.
     * @return The <code>PortType</code> defined for the qualified name.
     * @throws BpelMetadataException Thrown if there is a problem during creation.
     */
    protected PortType getPortType(String qname) throws BpelMetadataException
    {
        // The string is resolved to a QName through the process and may throw
        // BpelMetadataException.
        return getPortType(createQName(qname));
    }
    
    /**
     * Utility to get the portType for the qualified name.
     * 
     * @param qname The qualified name for the portType.
     * @return The <code>PortType</code> defined for the qualified name.
     */
    protected PortType getPortType(QName qname)
    {
        BpelServiceInfo service = process.getServiceFromNs(qname.getNamespaceURI());
        // Returns null when no service is registered for the namespace of the qname.
        return (null == service) ? null : service.getDefinition().getPortType(qname);
    }
    
    /**
     * Utility to get the container for the name.
     * 
     * @param name The name of the container in the BPEL.
     * @return The <code>BpelContainerInfo</code> for the name.
     * @throws BpelMetadataException Thrown if there is a problem during creation.
     */
    protected BpelContainerInfo getContainer(String name) throws BpelMetadataException
    {
        return this.process.getContainer(name);
    }

    /**
     * Utility to get the container for the qualified name.
     * 
     * @param qname The qualified <code>variable</code> attribute in the BPEL.
     * @return The <code>BpelContainerInfo</code> for the name.
     */
    protected BpelContainerInfo getContainer(QName qname)
    {
        return this.process.getContainer(qname);
    }

	/**
	 * Utility to get the service from the target namespace.
	 * 
	 * @param ns The target namespace for the service.
	 * @return The <code>BpelServiceInfo</code> for the given namespace.
	 */
	protected BpelServiceInfo getService(String ns)
	{
	    return this.process.getServiceFromNs(ns);
	}
    /**
     * Create a qualified name for the BPEL process
     * 
     * @param qname The non-fully qualified name in the XML.
     * @return The <code>QName</code>.
     * @throws BpelMetadataException Thrown if there is a problem during creation.
     */
    protected QName createQName(String qname) throws BpelMetadataException
    {
        return this.process.createQName(qname);
    }
    
    /**
     * Deliver the String representation, combining the default object
     * representation with the name, the activity and the activity specific details.
     * 
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // toStringActivity comes from the subclass and is called on every toString.
        return super.toString() +
            "[ name=" + this.name +
            ", activity=" + this.activity + 
            ", " + toStringActivity() + 
            ']';
    }
    
    /**
     * Deliver the String representation of the activity.
     * 
     * @return The String representation of the activity.
     */
    protected abstract String toStringActivity();
    
    /**
     * Compare for equality against another object.
     * 
     * @param o The other object.
     * @return Indication whether this object is equal to the other object.
     */
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }
        if (! (o instanceof BpelActivityInfo)) {
            return false;
        }
        
        BpelActivityInfo i = (BpelActivityInfo) o;
        
        // Only activity and name count here, never the process; subclasses add their own fields on
        // top.
        return (this.activity == i.activity || (this.activity != null && this.activity.equals(i.activity))) &&
        		(this.name == i.name || (this.name != null && this.name.equals(i.name)));
    }

    /**
     * Calculate a hashCode value.
     * 
     * @return The calculated hashCode value.
     */
    public int hashCode() {
        // Hashes the same two fields that equals compares, with null counting as 0; for example, a
        // null name gives just the activity hash.
        return (null == this.name ? 0 : this.name.hashCode()) ^
            (null == this.activity ? 0 : this.activity.hashCode());
    }
    

    /**
     * Compare the object to another for ordering. The activities are
     * compared first; if they are the same then the names are compared,
     * with a missing name ordered before a present one.
     * 
     * @param o The object to compare against.
     * @return The result of the comparison. 
     * @throws ClassCastException If the object isn't the right type.
     */
    public int compareTo(Object o) {
        if (null == o)
        {
            // A null argument is reported as a ClassCastException here, not as a
            // NullPointerException.
            throw new ClassCastException("Can't compare null objects.");
        }
        if (! (o instanceof BpelActivityInfo))
        {
            throw new ClassCastException();
        }
        
        BpelActivityInfo i = (BpelActivityInfo) o;
        
        // Both activities must be non-null, or String.compareTo throws a NullPointerException.
        int result = this.activity.compareTo(i.activity);
        
        // For the same activity, a missing name sorts first: (assign, no name) comes before
        // (assign, x), and two missing names are equal. Subclass fields never affect the order.
        if (result == 0) {
        	//same activity
        	if (this.name != null) {
	        	if (i.name == null) {
	        		result = +1;
	        	} else {
	        		result = BpelSaxUtils.compare(this.name, i.name);
	        	}
        	} else {
        		if (i.name == null) {
	        		result = 0;
	        	} else {
	        		result = -1;
	        	}
        	}
        }
        return result;
    }
}
