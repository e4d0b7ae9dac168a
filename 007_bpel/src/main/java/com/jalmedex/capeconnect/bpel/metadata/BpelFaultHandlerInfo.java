package com.jalmedex.capeconnect.bpel.metadata;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.wsdl.Definition;
import javax.wsdl.Fault;
import javax.wsdl.Operation;
import javax.wsdl.Part;
import javax.wsdl.PortType;
import javax.xml.namespace.QName;

/**
 * BPEL information on a fault handler.
 *
 */
public class BpelFaultHandlerInfo {

    /** Cached logger for this class, shared with other BPEL components. */
    private static final Logger logger =
            LogControl.getLogger(BpelFaultHandlerInfo.class);

    /** The internationalisation/localisation helper. */
    private static final I18NHelper resources =
            I18NHelper.getInstance(BpelFaultHandlerInfo.class);

    /** The qualified fault name. */
    private QName name;

    /** The qualified fault type. */
    private QName type;

    /** The qualified fault element. */
    private QName element;

    /** The BPEL container of the fault handler. */
    private BpelContainerInfo container;

    /** The BPEL activity for this fault handler. */
    private BpelActivityInfo activity;

    /**
     * Create a BPEL information, indicating a catch all handler, which
     * behaves like a catchAll handler.
     *
     * @throws  BpelMetadataException if unable to create the BPEL information.
     */
    public BpelFaultHandlerInfo() throws BpelMetadataException {
        // With a null name setInfo skips the WSDL lookup, so name, container, type and element all
        // stay null and isCatchAll returns true.
        this(null, null);
    }

    /**
     * Create a BPEL information.
     *
     * @param   process for this fault handler.
     * @param   name of the fault handler.
     * @throws  BpelMetadataException if unable to create the BPEL information.
     */
    public BpelFaultHandlerInfo(BpelProcessInfo process, String name)
            throws BpelMetadataException {
        // Null portType and operation widen the fault search to every portType and every operation
        // in the WSDL definition.
        this(process, null, null, name);
    }

    /**
     * Create a BPEL information.
     *
     * @param   process for this fault handler.
     * @param   portType this fault handler may handle faults from.
     * @param   operation this fault handler may handle faults from.
     * @param   name of the fault handler.
     * @throws  BpelMetadataException if unable to create the BPEL information.
     */
    public BpelFaultHandlerInfo(BpelProcessInfo process,
                                QName portType,
                                String operation,
                                String name)
            throws BpelMetadataException {
        // The container is always null here, so the handler can only be given a container later
        // through setInfo or setContainer.
        this.setInfo(process, portType, operation, name, null);
    }

    /**
     * Test if this fault handler is a catch all.
     *
     * @return  true if this fault handler handles all faults.
     */
    public boolean isCatchAll() {
        // A handler that has a container but no fault name is not a catch all.
        return null == this.name && null == this.container;
    }

    /**
     * Assign information to this fault handler info.
     *
     * @param   process for this fault handler.
     * @param   portType this fault handler may handle faults from.
     * @param   operation this fault handler may handle faults from.
     * @param   name of the fault handler.
     * @param   container of the fault handler.
     * @throws  BpelMetadataException if unable to assign the fault handling
     * information.
     */
    protected void setInfo(BpelProcessInfo process,
                            QName portType,
                            String operation,
                            String name,
                            String container)
            throws BpelMetadataException {
        // Skipping a null name leaves type and element null as well, because they are derived only
        // from the named fault.
        if (null != name) {
            this.setName(process, portType, operation, name);
        }
        if (null != container) {
            this.setContainer(process, container);
        }
    }

    /**
     * Assign the name of the fault being handled.
     *
     * @param   process for this fault handler.
     * @param   portType this fault handler may handle faults from.
     * @param   operation this fault handler may handle faults from.
     * @param   name of the fault handler.
     * @throws  BpelMetadataException if unable to assign the fault handling
     * information.
     */
    private void setName(BpelProcessInfo process,
                            QName portType,
                            String operation,
                            String name)
            throws BpelMetadataException {
        // The namespace of the fault name selects which WSDL service is searched; only its local
        // part is matched against WSDL fault names.
        this.name = process.createQName(name);

        // Find the particular WSDL fault name being processed. This fault is
        // the WSDL equivalent of the element being handled.
        BpelServiceInfo service = process.getServiceFromNs(
                this.name.getNamespaceURI());
        if (null == service) {
            throw new BpelMetadataException(
                    resources.msg("cannot.find.service",
                            this.name.getNamespaceURI()));
        }

        // Find the WSDL fault type for this element.
        Fault fault = this.findFault(service.getDefinition(),
                portType, operation, this.name.getLocalPart());
        if (null == fault) {
            throw new BpelMetadataException(
                    resources.msg("cannot.find.fault", name));
        }

        // Assign the type and element of the fault associated with the element.
        Collection parts = fault.getMessage().getParts().values();
        // Exactly one part is required; a fault message with two parts fails with
        // not.one.fault.part and the count 2.
        if (1 != parts.size()) {
            throw new BpelMetadataException(
                    resources.msg("not.one.fault.part",
                    fault.getName(), new Integer(parts.size())));
        }
        // With exactly one part, the first value from the map is that part, whatever the map's
        // iteration order.
        Part part = (Part) parts.iterator().next();
        // Either the type or the element may be null, depending on how the part is declared.
        this.type = part.getTypeName();
        this.element = part.getElementName();
    }

    /**
     * Access the name of the fault being handled.
     *
     * @return  the qualified name of the fault being handled. May be null
     * when this fault handler is a global catch all.
     */
    public QName getName() {
        return this.name;
    }

    /**
     * Access the type of the fault being handled.
     *
     * @return  the qualified type of the fault being handled. May be null
     * when this fault handler is a global catch all.
     */
    public QName getType() {
        return this.type;
    }

    /**
     * Access the element of the fault being handled.
     *
     * @return  the qualified element of the fault being handled. May be null
     * when this fault handler is a global catch all.
     */
    public QName getElement() {
        return this.element;
    }

    /**
     * Assign the container of the fault being handled.
     *
     * @param   process for this fault handler.
     * @param   container of the fault handler.
     * @throws  BpelMetadataException if unable to lookup the container.
     */
    protected void setContainer(BpelProcessInfo process, String container)
            throws BpelMetadataException {
        // The lookup result is stored without a null check, unlike the containers of an invoke.
        this.container = process.getContainer(container);
    }

    /**
     * Access the container of the fault being handled.
     *
     * @return  the container information of the fault being handled. May be null
     * when this fault handler is a global catch all, or just handles a type
     * of fault.
     */
    public BpelContainerInfo getContainer() {
        return this.container;
    }

    /**
     * Assign the BPEL activity for this handler.
     *
     * @param   activity of the fault handler.
     */
    public void setActivity(BpelActivityInfo activity) {
        this.activity = activity;
    }

    /**
     * Access the BPEL activity for this handler.
     *
     * @return  the BPEL activity to execute when the fault handler has been
     * matched.
     */
    public BpelActivityInfo getActivity() {
        return this.activity;
    }

    /**
     * Find the fault information for the given fault name.
     *
     * @param   definition to search for the fault information in.
     * @param   portType this fault handler may handle faults from.
     * @param   operation this fault handler may handle faults from.
     * @param   name of the fault handler.
     * @return  the WSDL fault information for the fault handler, or null if
     * not found.
     */
    private Fault findFault(Definition definition,
                            QName portType,
                            String operation,
                            String name) {

        // Search for the fault element in the WSDL definition.
        Fault fault = null;

        // Search in a specific operation in a portType, or search all
        // portTypes, searching for particular operations.
        if (null == portType) {
            // The first portType with a matching fault wins, so when several portTypes declare the
            // same fault name, the choice depends on the definition map's order.
            Iterator iter = definition.getPortTypes().values().iterator();
            while (iter.hasNext()) {
                fault = this.findFault((PortType) iter.next(), operation, name);
                if (null != fault) {
                    break;
                }
            }
        } else {
            PortType portTypeInfo = definition.getPortType(portType);
            fault = null == portTypeInfo ? null
                    : this.findFault(portTypeInfo, operation, name);
        }

        // Return the faults WSDL type associated with the fault element.
        return fault;
    }

    /**
     * Find the fault information for the given fault name.
     *
     * @param   portType this fault handler may handle faults from.
     * @param   operation this fault handler may handle faults from.
     * @param   name of the fault handler.
     * @return  the WSDL fault information for the fault handler, or null if
     * not found.
     */
    private Fault findFault(PortType portType, String operation, String name) {

        // Search for the fault element in the WSDL definition.
        Fault fault = null;

        // Search in a particular operation in a portType, or search all
        // operations.
        if (null == operation) {
            // Operations are searched in list order, and the first one declaring the fault name
            // wins.
            List operations = portType.getOperations();
            for (int i = 0; i < operations.size(); i++) {
                fault = this.findFault((Operation) operations.get(i), name);
                if (null != fault) {
                    break;
                }
            }
        } else {
            // Null input and output names match the operation by its name alone.
            fault = this.findFault(portType.getOperation(operation, null, null),
                                    name);
        }

        // Return the faults WSDL type associated with the fault element.
        return fault;
    }

    /**
     * Find the fault information for the given fault name.
     *
     * @param   operation this fault handler may handle faults from.
     * @param   name of the fault handler.
     * @return  the WSDL fault information for the fault handler, or null if
     * not found.
     */
    private Fault findFault(Operation operation, String name) {

        // Search for the fault element in the WSDL definition.
        return null == operation ? null : operation.getFault(name);
    }

    /**
     * Render this object using a string representation.
     *
     * @return the string representation of this object.
     */
    public String toString() {
        return new StringBuffer().append(super.toString()).append("[")
                .append("name=").append(name)
                .append(", container=").append(container)
                .append(", activity=").append(activity)
                .append("]").toString();
    }

    /**
     * Compare two fault handler information items for structural equality.
     *
     * @param   o to compare against
     * @return true the two objects are equivalent, false otherwise.
     */
    public boolean equals(Object o) {
        if (null == o) {
            return false;
        }
        if (this == o) {
            return true;
        }
        if (!(o instanceof BpelFaultHandlerInfo)) {
            return false;
        }
        BpelFaultHandlerInfo info = (BpelFaultHandlerInfo) o;

        // Compare the internal fields of the two fault handler informations.
        return
            (this.name == info.name || (this.name != null && this.name.equals(info.name))) &&
            (this.container == info.container || (this.container != null && this.container.equals(info.container))) &&
            (this.activity == info.activity || (this.activity != null && this.activity.equals(info.activity)));
    }

    /**
     * Provide a hashcode of the object that is consistent with
     * equals()
     *
     * @return the hashcode.
     */
    public int hashCode() {
        int result  = 0;
        // The XOR covers the same three fields that equals compares, so equal handlers hash
        // equally.
        result ^= (name == null ? 0 : name.hashCode());
        result ^= (container == null ? 0 : container.hashCode());
        result ^= (activity == null ? 0 : activity.hashCode());

        return result;
    }
}
