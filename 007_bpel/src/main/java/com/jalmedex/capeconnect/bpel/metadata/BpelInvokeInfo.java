package com.jalmedex.capeconnect.bpel.metadata;

import com.jalmedex.capeconnect.bpel.BpelActivity;
import com.jalmedex.capeconnect.bpel.BpelException;
import com.jalmedex.capeconnect.bpel.BpelInvoke;
import com.jalmedex.capeconnect.bpel.BpelProcess;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.wsdl.Operation;
import javax.wsdl.PortType;

/**
 * BPEL information on an invoke element.
 *
 */
public class BpelInvokeInfo extends BpelActivityInfo implements BpelFaultHolderInfo {

    /** Cached logger for this class, shared with other BPEL components. */
	private static final Logger logger = LogControl.getLogger(BpelInvokeInfo.class);

    /** The internationalisation/localisation helper. */
	private static final I18NHelper resources = I18NHelper.getInstance(BpelInvokeInfo.class);

    /** The BPEL activity for this element. */
	public static final String ACTIVITY = "invoke";
    
    /** The WSDL service for the partner invocation operation. */
    private BpelServiceInfo service;

    /** The WSDL portType for the invocation operation. */
    private PortType portType;

    /** The WSDL operation to invoke. */
    private Operation operation;

	/** The container input for the operation, if any. */    
	private BpelContainerInfo inputContainer;
    
    /** The container output for the operation, if any. */
	private BpelContainerInfo outputContainer;
    
	/** The list of fault handlers for the invoke activity. */
	private List handlers;

    /**
     * Create a BPEL information.
     *
     * @param   process for this invoke element.
     */
    public BpelInvokeInfo(BpelProcessInfo process) {
		super(ACTIVITY, process);
        // The handler list is created here and never reassigned, so getFaultHandlers returns an
        // empty list rather than null.
        this.handlers = new ArrayList(11);
	}

    /**
     * Assign the invocation information.
     *
     * @param   portType of the operation in partner.
     * @param   operation in the partner.
     * @param   inputContainer parameters for the operation.
     * @param   outputContainer parameters for the operation.
     * @throws  BpelMetadataException if unable to assign the invocation
     * information.
     */
    public void setInfo(String portType, String operation,
                        String inputContainer, String outputContainer)
			throws BpelMetadataException {
        // Order matters: setOperation reads the portType assigned just before it, and each step
        // throws before later fields are set.
        this.setService(portType);
        this.setPortType(portType);
        this.setOperation(operation);
        this.setInputContainer(inputContainer);
        this.setOutputContainer(outputContainer);
	}

    /**
     * Assign the WSDL service for the invocation operation.
     *
     * @param   portType of the operation to invoke, optionally qualified with
     * the WSDL service the portType belongs to.
     */
    protected void setService(String portType) throws BpelMetadataException {
        // The service is chosen by the namespace of the portType name alone.
        this.service = this.getService(this.createQName(portType).getNamespaceURI());
    }

    /**
     * Access the WSDL service for the invocation operation.
     *
     * @return  the WSDL service for the portType operation to invoke.
     */
    public BpelServiceInfo getService() {
        return this.service;
    }

    /**
     * Assign the WSDL portType for the invocation operation.
     *
     * @param   portType of the operation to invoke, optionally qualified with
     * the WSDL service the portType belongs to.
     */
    protected void setPortType(String portType) throws BpelMetadataException {
        // Failing here stops setInfo before the operation and containers are looked up.
        this.portType = this.getPortType(portType);
		if (null == this.portType) {
            throw new BpelMetadataException(
                    resources.msg("cannot.find.invoke.porttype", portType));
        }
    }

    /**
     * Access the WSDL portType for the invocation operation.
     *
     * @return  the WSDL portType of the operation to invoke.
     */
    public PortType getPortType() {
        return this.portType;
    }

    /**
     * Assign the WSDL operation to invoke, using the container input/output to
     * pass and receive parameters.
     *
     * @param   operation on the partner invoked portType.
     */
    protected void setOperation(String operation) throws BpelMetadataException {
        // Null input and output names match the operation by its name alone.
        this.operation = this.getPortType().getOperation(operation, null, null);
		if (null == this.operation) {
            throw new BpelMetadataException(
                    resources.msg("cannot.find.invoke.operation",
                        operation, this.getPortType().getQName()));
        }
    }

    /**
     * Access the WSDL operation to invoke.
     *
     * @return  the WSDL operation for the WSDL portType.
     */
    public Operation getOperation() {
        return this.operation;
    }

    /**
     * Assign the input container parameters to use for the operation.
     *
     * @param   inputContainer for the WSDL operation input parameters.
     */
    protected void setInputContainer(String inputContainer)
			throws BpelMetadataException {
        // A null container name means the operation has no such container, and the field stays
        // null.
        if (null != inputContainer) {
            this.inputContainer = this.getContainer(inputContainer);
            if (null == this.inputContainer) {
                throw new BpelMetadataException(
                        resources.msg("cannot.find.input.container", inputContainer));
            }
        }
    }

    /**
     * Access the input container parameters for the operation.
     *
     * @return  the input container for the WSDL operation input parameters.
     */
    public BpelContainerInfo getInputContainer() {
        return this.inputContainer;
    }

    /**
     * Assign the output container parameters to use for the operation.
     *
     * @param   outputContainer for the WSDL operation output parameters.
     */
    protected void setOutputContainer(String outputContainer)
			throws BpelMetadataException {
        if (null != outputContainer) {
            this.outputContainer = this.getContainer(outputContainer);
            if (null == this.outputContainer) {
                throw new BpelMetadataException(
                        resources.msg("cannot.find.output.container", outputContainer));
            }
        }
    }

    /**
     * Access the output container parameters for the operation.
     *
     * @return  the output container for the WSDL operation output parameters.
     */
    public BpelContainerInfo getOutputContainer() {
        return this.outputContainer;
    }

    /**
     * Add a fault handler for this invoke activity.
     *
     * @param   faultName the qualified name of the fault handler to add. If
     * faultName is null, the fault handler added is the catch all handler.
     * @return  the new fault handler information.
     * @throws  BpelMetadataException
     */
    public BpelFaultHandlerInfo addFaultHandler(String faultName)
        throws BpelMetadataException {

        // setInfo must have run first; the handler's fault search is limited to this invoke's
        // portType and operation.
        BpelFaultHandlerInfo info = new BpelFaultHandlerInfo(this.getProcess(),
            this.getPortType().getQName(), this.getOperation().getName(), faultName);
        this.handlers.add(info);
        return info;
    }

    /**
     * Access the fault handlers.
     *
     * @return  the list of fault handler entries for this process. When the list is
     * empty, then the fault handlers have not been defined for this activity.
     */
    public List getFaultHandlers() {
        // Callers get a read-only view; handlers are added only through addFaultHandler.
        return Collections.unmodifiableList(this.handlers);
    }

    /**
     * Create the correct BPEL activity for this BPEL information.
     *
     * @param   process for this invoke element.
     * @return  a new BPEL activity.
     */
	public BpelActivity createActivity(BpelProcess process)
        throws BpelException {
		return new BpelInvoke(this, process);
	}

    /**
     * Access internal field details for this invoke element info.
     *
     * @return  the invoke element specific fields information.
     */
    protected String toStringActivity() {
        // This dereferences the portType and operation, so it expects setInfo to have completed.
        return new StringBuffer()
            .append("portType=").append(this.portType.getQName())
            .append(", operation=").append(this.operation.getName())
            .append(", inputContainer=").append(this.inputContainer == null ? "" : this.inputContainer.getName().toString())
            .append(", outputContainer=").append(this.outputContainer == null ? "" : this.outputContainer.getName().toString())
            .append(", handlers=").append(this.handlers)
            .toString();
    }

    /**
     * Compare two invoke information items for structural equality.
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
        if (!(o instanceof BpelInvokeInfo)) {
            return false;
        }
        // Return early if the super class test fails.
        if (!super.equals(o)) {
            return false;
        }
        BpelInvokeInfo i = (BpelInvokeInfo) o;

        // Compare the internal fields of the two invoke informations.
        if (null == this.operation) {
            return null == i.operation;
        }
        // Operations are compared by name and portTypes by qualified name, not by object identity.
        return (this.operation == i.operation || (i.operation != null && this.operation.getName().equals(i.operation.getName()))) &&
            (this.portType == i.portType || (this.portType != null && i.portType != null && this.portType.getQName().equals(i.portType.getQName()))) &&
            (this.inputContainer == i.inputContainer || (this.inputContainer != null && this.inputContainer.equals(i.inputContainer))) &&
            (this.outputContainer == i.outputContainer || (this.outputContainer != null && this.outputContainer.equals(i.outputContainer))) &&
            (this.handlers == i.handlers || (this.handlers.equals(i.handlers)));
    }

    /**
     * Provide a hashcode of the object that is consistent with
     * equals()
     *
     * @return the hashcode.
     */
    public int hashCode() {
        int result  = super.hashCode();
        result ^= (this.operation == null ? 0 : this.operation.getName().hashCode());
        // The portType is hashed by its qualified name, the same value equals compares.
        result ^= (this.portType == null ? 0 : this.portType.getQName().hashCode());
        result ^= (this.inputContainer == null ? 0 : this.inputContainer.hashCode());
        result ^= (this.outputContainer == null ? 0 : this.outputContainer.hashCode());
        result ^= (this.handlers == null ? 0 : this.handlers.hashCode());

        return result;
    }
}
