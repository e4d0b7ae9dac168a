/*
 * A serializable record of one pending asynchronous request, keyed by correlationId. It names the
 * callback application to route the response to, the interface, the method for a normal result,
 * the method for a fault, and the reply endpoint. CallbackWSContainer removes these records from
 * the correlation table as responses arrive. CorrelationRecordReaderWriter saves and restores them
 * through CorrelationTableData.
 */
package com.jalmedex.capeconnect.wscontainer.callback;

import java.io.Serializable;

public class CorrelationRecord implements Serializable {
    /**
     * Key of the record in the correlation table, matched against the first parameter of an
     * incoming response.
     */
    private String correlationId;
    /**
     * Copied into the call context when the response is routed.
     */
    private String replyEndpoint;
    private String interfaceName;
    /**
     * Used as the method name when no response parameter is a Throwable.
     */
    private String methodName;
    /**
     * Used instead of methodName when any response parameter is a Throwable.
     */
    private String faultMethodName;
    /**
     * Chooses the registered chain in CallbackWSContainer and is set as the call's application
     * name.
     */
    private String callbackApplicationName;
    
    /**
     * Public no-argument constructor. All fields are filled through the setters.
     */
    public CorrelationRecord() {
        super();
    }

    /**
     * @return Returns the correlationId.
     */
    public String getCorrelationId() {
        return correlationId;
    }

    /**
     * @param correlationId The correlationId to set.
     */
    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    /**
     * @return Returns the replyEndpoint.
     */
    public String getReplyEndpoint() {
        return replyEndpoint;
    }

    /**
     * @param replyEndpoint The replyEndpoint to set.
     */
    public void setReplyEndpoint(String replyEndpoint) {
        this.replyEndpoint = replyEndpoint;
    }

    /**
     * @return Returns the interfaceName.
     */
    public String getInterfaceName() {
        return interfaceName;
    }

    /**
     * @param interfaceName The interfaceName to set.
     */
    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    /**
     * @return Returns the methodName.
     */
    public String getMethodName() {
        return methodName;
    }

    /**
     * @param methodName The methodName to set.
     */
    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    /**
     * @return Returns the faultMethodName.
     */
    public String getFaultMethodName() {
        return faultMethodName;
    }

    /**
     * @param faultMethodName The faultMethodName to set.
     */
    public void setFaultMethodName(String faultMethodName) {
        this.faultMethodName = faultMethodName;
    }

    /**
     * @return Returns the callbackApplicationName.
     */
    public String getCallbackApplicationName() {
        return callbackApplicationName;
    }

    /**
     * @param callbackApplicationName The callbackApplicationName to set.
     */
    public void setCallbackApplicationName(String callbackApplicationName) {
        this.callbackApplicationName = callbackApplicationName;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof CorrelationRecord)) {
            return false;
        }
        
        CorrelationRecord other = (CorrelationRecord)obj;
        // Compares the six fields in order with equals. The first mismatch returns false, and all
        // six must match to return true.
        if (!this.correlationId.equals(other.correlationId))
            return false;
        if (!this.replyEndpoint.equals(other.replyEndpoint))
            return false;
        if (!this.interfaceName.equals(other.interfaceName))
            return false;
        if (!this.methodName.equals(other.methodName))
            return false;
        if (!this.faultMethodName.equals(other.faultMethodName))
            return false;
        if (!this.callbackApplicationName.equals(other.callbackApplicationName))
            return false;
        
        return true;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // XORs all six field hashes, so records equal under equals share a hash code.
        return this.correlationId.hashCode() ^ this.replyEndpoint.hashCode() ^
            this.interfaceName.hashCode() ^ this.methodName.hashCode() ^
            this.faultMethodName.hashCode() ^ this.callbackApplicationName.hashCode();
    }
    
    public String toString() {
        StringBuffer buf = new StringBuffer();
        // Lists all six fields in a fixed bracketed form, for logging.
        buf.append("[correlationId=").append(this.correlationId)
            .append(",replyEndPoint=").append(this.replyEndpoint)
            .append(",interfaceName=").append(this.interfaceName)
            .append(",methodName=").append(this.methodName)
            .append(",faultMethodName=").append(this.faultMethodName)
            .append(",callbackAppName=").append(this.callbackApplicationName)
            .append("]");
        return buf.toString();
    }
}
