package com.jalmedex.capeconnect.bpel.metadata;

import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.bpel.BpelCallContextContainer;
import com.jalmedex.capeconnect.bpel.BpelContainer;
import com.jalmedex.capeconnect.bpel.BpelException;
import com.jalmedex.capeconnect.bpel.BpelLiteralContainer;
import com.jalmedex.capeconnect.bpel.parser.BpelSaxUtils;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.collections.CollectionsFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.wsdl.Message;
import javax.wsdl.Part;
import javax.xml.namespace.QName;

/**
 * BPEL information on a container.
 *
 */
public class BpelContainerInfo implements Comparable {

    /** Cached logger for this class, shared with other BPEL components. */
	private static final Logger logger = LogControl.getLogger(BpelContainerInfo.class);

    /** The internationalisation/localisation helper. */
	private static final I18NHelper resources = I18NHelper.getInstance(BpelContainerInfo.class);

	/** The parent BPEL process. */
    private transient BpelProcessInfo process;

    /** The qualified name of this container. */
    private QName name;

    /** The part (element) names in this container. */
    private List partnames;

    /** The types for each of the part names. */
    private Map parttypes;

    /** The values for each of the part names. */
    private Map partvalues;

    /**
     * Create a BPEL container information.
     *
     * @param   name        the name of this container in the given process.
     * @param   process     the container parent process.
     *
     * @throws  BpelMetadataException if unable to determine container
     * WSDL fields.
     */
	public BpelContainerInfo(String name,
                             BpelProcessInfo process)
        throws BpelMetadataException {
		// Without a message type no parts are read from WSDL, so parts can only come from later
		// addPart calls.
		this(name, null, process);
	}

    /**
     * Create a BPEL container information.
     *
     * @param   name        the name of this container in the given process.
     * @param   message     the message type for this container.
     * @param   process     the container parent process.
     *
     * @throws  BpelMetadataException if unable to determine container
     * WSDL fields.
     */
	public BpelContainerInfo(String name,
                             String message,
                             BpelProcessInfo process)
        throws BpelMetadataException {
        // The process is stored first because addPart(String, String) resolves prefixed type names
        // through it; a null process fails on the next line.
        this.setProcess(process);
        // The name is qualified with the process target namespace, so equals, hashCode and
        // compareTo depend on both the namespace and the local name.
        this.setName(process.getTargetNs(), name);
        this.setTypes(message, process);
    }

    /**
     * Assign the parent process of this variable.
     *
     * @param   process     the container parent process.
     */
    protected void setProcess(BpelProcessInfo process) {
        this.process = process;
    }

    /**
     * Assign this variables qualified name.
     *
     * @param   ns          the namespace of the container.
     * @param   name        the name of this container in the given process.
     */
    protected void setName(String ns, String name) {
        this.name = new QName(ns, name);
    }

    /**
     * Access this containers qualified name.
     *
     * @return  a qualified name indicating the containers name.
     */
    public QName getName() {
        return this.name;
    }

    /**
     * Assign this containers types.
     *
     * @param   message     the message type for this container.
     * @param   process     the container parent process.
     *
     * @throws  BpelMetadataException if unable to determine container
     * WSDL types.
     */
    protected void setTypes(String message,
                            BpelProcessInfo process)
        throws BpelMetadataException {

        // With no message type the container is left with no parts, and the part list and map are
        // not created.
        if (null == message) {
            return;
        }

        // Lookup the qualified WSDL message name.
        QName qname = process.createQName(message);

        // Find the containers WSDL service.
        BpelServiceInfo service = process.getServiceFromNs(qname.getNamespaceURI());
        if (null == service) {
            throw new BpelMetadataException(
                    resources.msg("cannot.find.wsdl", message));
        }

        // Find the containers WSDL message type.
        Message msg = service.getDefinition().getMessage(qname);
        if (null == msg) {
            throw new BpelMetadataException(
                    resources.msg("cannot.find.message", message,
                            service.getLocation()));
        }

        // Add the parts defined the containers message.
        List parts = msg.getOrderedParts(null);
        // getOrderedParts(null) returns every part in message order, so the part name list follows
        // the WSDL declaration order.
        for (int i = 0; i < parts.size(); i++) {
            Part part = (Part) parts.get(i);
            // A part declared by element has no type name; addPart then rejects it with
            // only.support.part.type.
            QName type = part.getTypeName();
            this.addPart(part.getName(), type);
        }
	}

    /**
     * Add a part type to this container.
     *
     * @param   name            the name of this part.
     * @param   type            the unqualified or qualified part type.
     * @throws  BpelMetadataException if unable to add the part type.
     */
    public void addPart(String name, String type) throws BpelMetadataException {

        // The type string is resolved to a qualified name through the parent process, so
        // setProcess must have run first.
        this.addPart(name, this.process.createQName(type));
    }

    /**
     * Add a part type to this container.
     *
     * @param   name            the name of this part.
     * @param   type            the qualified part type.
     * @throws  BpelMetadataException if unable to add the part type.
     */
	public void addPart(String name, QName type)
        throws BpelMetadataException {

        if (null == type) {
            throw new BpelMetadataException(
                    resources.msg("only.support.part.type", name));
        }

        // Add the part type.
        this.getPartNamesList().add(name);
        this.getPartTypesMap().put(name, type);
    }

    /**
     * Test if this container contains the given part name.
     *
     * @param   partname        the name to test for.
     * @return  true if this container contains the given part name.
     */
	public boolean containsPart(String partname) {
		return this.getPartNamesList().contains(partname);
	}

    /**
     * Access all of the part names in this container.
     *
     * @return  a list of strings, which are the part names.
     */
	public List getPartNames() {
		return Collections.unmodifiableList(this.getPartNamesList());
	}

    /**
     * Access all of the part types in this container.
     *
     * @return  a map from the string part name to the qualified part type.
     */
	public Map getPartTypes() {
		return Collections.unmodifiableMap(this.getPartTypesMap());
	}

    /**
     * Access the given part type in this container.
     *
     * @param   partname        the name of the part to look for.
     * @return  the qualified part type, or null if not found.
     */
	public QName getPartType(String partname) {
		return (QName) this.getPartTypesMap().get(partname);
	}

    /**
     * Assign a value for a container part.
     *
     * @param   partname            the name of the part.
     * @param   value               the value of the part name.
     */
    public void setValue(String partname, Object value) {
        // Any call, even with a null value, creates the values map and so makes createContainer
        // build a literal container.
        this.getPartValuesMap().put(partname, value);
	}

    /**
     * Access a value for a container part.
     *
     * @param   partname            the name of the part.
     * @return  the object, if any, for the given part name.
     */
    public Object getValue(String partname) {
        // The null check avoids creating the map on a read, which would otherwise change what
        // createContainer builds.
        return null == this.partvalues ? null : this.getPartValuesMap().get(partname);
	}

    /**
     * Create the call context information for this container.
     *
     * @param   ctx         the call context for this container.
     * @return  a new container, based on this container metadata, with a
     * ready to use value for each part name in the container.
     * @throws  BpelException if unable to initialise the container.
     */
	public BpelContainer createContainer(ServerApplicationContext ctx)
        throws BpelException {
		// The container kind depends only on whether setValue was ever called, not on how many
		// parts have values.
		return null == this.partvalues ?
                (BpelContainer) new BpelCallContextContainer(this, ctx) :
                    new BpelLiteralContainer(this, ctx);
    }

    /**
     * Lazy initialise the list of part names.
     *
     * @return  the list of part names for the container.
     */
	private List getPartNamesList() {
		if (null == this.partnames) {
			this.partnames = new ArrayList(11);
        }
		return this.partnames;
    }

    /**
     * Lazy initialise the map of part types.
     *
     * @return  the map of part types for the container.
     */
	private Map getPartTypesMap() {
		if (null == this.parttypes) {
			this.parttypes = CollectionsFactory.createMap(11);
        }
		return this.parttypes;
    }

    /**
     * Lazy initialise the map of part values.
     *
     * @return  the map of part values for the container.
     */
    private Map getPartValuesMap() {
        if (null == this.partvalues) {
            this.partvalues = CollectionsFactory.createMap(11);
        }
        return this.partvalues;
    }

    /**
     * Return a string representation of this container.
     *
     * @return  a string representation of this container.
     */
	public String toString() {
		// Fields print as null when no part or value has been added yet, because the collections
		// are created lazily.
		return new StringBuffer()
			.append(super.toString())
			.append("[name=").append(name)
			.append(", partnames=").append(partnames)
			.append(", parttypes=").append(parttypes)
			.append(", partvalues=").append(partvalues)
			.append(']').toString();
	}

    /**
     * Test if this container is equal to another container.
     *
     * @param   o       the object, potentially a container, to compare this
     * to.
     * @return  true if this container is equal to the given container.
     */
	public boolean equals(Object o) {
        if (null == o) {
            return false;
        }
		if (this == o) {
			return true;
		}
		if (!(o instanceof BpelContainerInfo)) {
			return false;
		}
		BpelContainerInfo i = (BpelContainerInfo) o;
		// Only the qualified name is compared; containers with the same name but different parts
		// or values are equal.
		return (this.name == i.name) || (this.name.equals(i.name));
	}

    /**
     * Return the hashcode of this container.
     *
     * @return  the hashcode of the fields in this container.
     */
	public int hashCode() {
		 // The hash uses only the name, matching equals.
		 return this.name.hashCode();
    }

    /**
     * The order of perform work of container elements.
     *
     * @return  -ve if this is less than the given container.
     */
    public int compareTo(Object o) {
        if (null == o) {
            // Null is rejected with ClassCastException, like any other object that is not a
            // container info.
            throw new ClassCastException("null");
        } else if ( ! (o instanceof BpelContainerInfo)) {
            throw new ClassCastException(o.getClass().getName());
        }
        BpelContainerInfo info = (BpelContainerInfo) o;
        // Ordering uses only the qualified name, the same field that equals compares.
        return BpelSaxUtils.compare(this.name, info.name);
    }
}
