/*
 * Holds FaultInfo entries, returned as a List, plus a separate mapping from Java classes to
 * FaultInfo for lookup by class.
 */
package com.jalmedex.capeconnect.application.metadata;

import java.util.List;

public interface Faults 
{ 
    public abstract void addFault(FaultInfo faultInfo);

    public abstract List getFaultInfos();

    public abstract void addFaultMapping(Class clazz, FaultInfo faultInfo);

    public abstract FaultInfo getFaultInfo(Class clazz);
}
