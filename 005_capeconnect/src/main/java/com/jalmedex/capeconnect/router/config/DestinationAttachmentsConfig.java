package com.jalmedex.capeconnect.router.config;

import java.io.Serializable;

/**
 * Java Object representation of the POJO required to define CapeConnect Router destination attachment support.
 */
public class DestinationAttachmentsConfig implements Serializable {
    
    
    
    // held as a 'true'/'false' string
    private String sendSeparately;
    private boolean exceptionCreated;
    
    
    /**
     * Indicates whether this destination should be processed using the attachment support.
     * @return 'true' if the destination should be processed using the attachment support; 'false' otherwise
     */
    public String getSendSeparately() {
        return sendSeparately;
    }
    
    
    /**
     * Any string is stored as given, and equals compares it exactly, so 'TRUE' and 'true' count as
     * different settings.
     */
    public void setSendSeparately(String sendSeparately) {
        this.sendSeparately = sendSeparately;
    }
    
    
    /**
     * Indicates whether an exception has been generated for this destination's attachment support.
     * @return 'true' if the destination failed attachment processing support; 'false' otherwise
     */
    public boolean isExceptionCreated() {
        return exceptionCreated;
    }
    
    
    public void setExceptionCreated(boolean exceptionCreated) {
        this.exceptionCreated = exceptionCreated;
    }
    
    
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Produces e.g. 'sendSeparately:true,exceptionCreated:false'; DestinationConfig.toString
        // appends this text unchanged.
        sb.append("sendSeparately:").append(sendSeparately);
        sb.append(",exceptionCreated:").append(exceptionCreated);
        return sb.toString();
    }
    
    
    /**
     * Null or any other type is unequal, since instanceof is false for null.
     */
    public boolean equals(Object o) {
        if ( (o instanceof DestinationAttachmentsConfig) == false ) {
            return false;
        }
        DestinationAttachmentsConfig in = (DestinationAttachmentsConfig) o;
       
        if (this.exceptionCreated != in.exceptionCreated) {
            return false;
        }
            
        
        // A null sendSeparately matches only another null; otherwise the strings must be equal.
        if (getSendSeparately() == null) {
            if (in.getSendSeparately() != null) {
                return false;
            }
        } else {
            if (in.getSendSeparately() == null) {
                return false;
            } else {
                if (!getSendSeparately().equals(in.getSendSeparately())) {
                    return false;
                }
            }
        }    
        return true;
    }
    
    
}
