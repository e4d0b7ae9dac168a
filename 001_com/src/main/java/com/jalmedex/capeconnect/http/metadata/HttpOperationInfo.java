package com.jalmedex.capeconnect.http.metadata;

import com.jalmedex.capeconnect.application.metadata.OperationInfo;

/** Describes an HTTP operation.
 * 
 */
public interface HttpOperationInfo extends OperationInfo 
{
    /** Returns the "location" of this operation ( URL on the server )
     *  relative to the base address for the service.
     */
        public String getLocation();
        
    /** Sets the "location" of this operation ( URL on the server )
     * relative to the base address for the service. */
    public void setLocation(String aLoc);
}
