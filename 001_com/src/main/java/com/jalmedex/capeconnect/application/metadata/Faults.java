package com.jalmedex.capeconnect.application.metadata;

import com.jalmedex.utils.PropertySupport;

import java.io.Serializable;
import java.util.List;

// class to contain all meta info about the exceptions 
// that an operation can throw
// it provides access to FaultInfo metadata for deciding
// at runtime what kind of exception is being asked for
public interface Faults extends PropertySupport, Serializable {

    /**
     * Add a fault to the list of faults
     * 
     * @param aFaultInfo a new fault to add
     */
    void addFault(FaultInfo aFaultInfo);
    /**
     * The fault list and the exception-class mapping are filled by separate calls and can hold
     * different faults.
     */
    List getFaultInfos();


    /**
     * add a new mapping between an exception class and a fault
     * @param anExceptionClass the exception class to map
     * @param theFault the fault the exception class maps to
     */
    void addFaultMapping(Class anExceptionClass, FaultInfo theFault);
    /**
     * Lookup is by the exact Class passed to addFaultMapping.
     */
    FaultInfo getFaultInfo(Class anExceptionClass);
}
