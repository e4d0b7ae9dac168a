package com.jalmedex.ws.addressing.runtime.wsdl;

import com.jalmedex.capeconnect.application.metadata.FaultInfo;
import com.jalmedex.capeconnect.application.metadata.InputOutputInfo;
import com.jalmedex.capeconnect.application.metadata.OperationInfo;

/**
 * Container for Operation information.
 *
 */
public class ActionInfo {
    private InputOutputInfo ioInfo;
    private FaultInfo faultInfo;

    /**
     * Constructs an empty Operation container.
     */
    public ActionInfo() {
    }

    /**
     * Constructs an ActionInfo based on input/output information.
     *
     * @param ioInfo the input/output information
     */
    public ActionInfo(InputOutputInfo ioInfo) {
        this.ioInfo = ioInfo;
    }

    /**
     * Constructs an ActionInfo based on fault information.
     *
     * @param faultInfo the fault information
     */
    public ActionInfo(FaultInfo faultInfo) {
        this.faultInfo = faultInfo;
    }

    /**
     * Tests if this is a fault Operation.
     *
     * @return true if this is the operation of a fault, false otherwise
     */
    public boolean isFault() {
        return faultInfo != null;
    }

    /**
     * Tests if this container is for input information.
     *
     * @return true if this container is for input information, false otherwise
     */
    public boolean isInput() {
        return ioInfo != null && ioInfo.isInput();
    }

    /**
     * Tests if this container is for output information.
     *
     * @return true if this container is for output information, false otherwise
     */
    public boolean isOutput() {
        return ioInfo != null && !ioInfo.isInput();
    }

    /**
     * Returns the operation information for this input/output/fault.
     *
     * @return the operation information for this input/output/fault.
     */
    public OperationInfo getOperation() {
        if (isFault()) {
            return faultInfo.getOperation();
        }
        return (ioInfo == null) ? null : ioInfo.getOperation();
    }
}
