package com.jalmedex.capeconnect.bpel.metadata;

import java.util.List;

/**
 * BPEL information on a fault handler holders.
 *
 */
public interface BpelFaultHolderInfo {

    /**
     * Add a fault handler for this scope.
     *
     * @param   faultName the qualified name of the fault handler to add. If
     * faultName is null, the fault handler added is the catch all handler.
     * @return  the new fault handler information.
     * @throws  BpelMetadataException
     */
    public BpelFaultHandlerInfo addFaultHandler(String faultName)
        throws BpelMetadataException;

    /**
     * Access the fault handlers.
     *
     * @return  the list of fault handler entries for this process. When the list is
     * empty or null, then the fault handlers have not been defined for this activity.
     */
    public List getFaultHandlers();
}
