package com.jalmedex.capeconnect.wsmanager.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A WSDL port type: its name and its operations by name.
 */
public class WSPortTypeDetails implements Serializable {

    private String name;
    private final Map operations = new HashMap();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Adds an operation; a later one of the same name replaces the earlier. */
    public void addOperationDetails(WSPortTypeOperation operation) {
        operations.put(operation.getName(), operation);
    }

    /** @return the operation of that name, or null */
    public WSPortTypeOperation getWSPortTypeOperation(String operationName) {
        return (WSPortTypeOperation) operations.get(operationName);
    }
}
