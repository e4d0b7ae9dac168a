package com.jalmedex.soapdirect;

import com.jalmedex.capeconnect.api.exception.CCFaultException;
import com.jalmedex.capeconnect.api.message.CCFault;
import com.jalmedex.capeconnect.api.message.CCFaultDetail;
import com.jalmedex.ccvalue.CompoundValue;

/**
 * Represents a Soap fault returned from a site.
 */

public class SDFault {

	private static final String DEFAULT_FAULT_ACTOR = "server";

    private String faultString;
	private String actor = DEFAULT_FAULT_ACTOR;
	private String faultCode;
	private SDComplexType detail;

    /**
     * The exception must not be null. Only a CCFaultException supplies code, string, actor and
     * detail. Any other throwable gives just its message and the code "Server".
     */
    SDFault(Throwable exception) {
    	if(exception instanceof CCFaultException) {
    	    CCFaultException ccfe = (CCFaultException) exception;
    		CCFault fault = ccfe.getFault();
    		if(fault != null) {
        		faultString = fault.getFaultString();
        		faultCode = fault.getFaultCode();
        		// This replaces the "server" default with whatever the fault reports.
        		actor = fault.getFaultActor();
    		    // Only the first detail entry is kept.
    		    if(fault.getDetailCount() > 0) {
        		    CCFaultDetail detail = fault.getFaultDetail(0);
        			if(detail != null) {
        			    CompoundValue cv = detail.getContent();
        				this.detail = new SDComplexType(cv);
        			}
    		    }
    		}
    	}
		if(faultString == null)
    	    faultString = exception.getMessage();
		if(faultCode == null)
		    faultCode = "Server";
    }

    /**
     * Get the detail message for the fault.
     * @return what the message associated with this fault. May be null
     */

    public String getFaultString() {
		return faultString;
	}

     /**
     * Get the actor which generated this fault.
     */

    public String getFaultActor() 
		{
		return actor;
		}

    /**
     * Get additional fault details.
     */

    public SDComplexType getFaultDetail() 
		{
		return detail;
		}

	/**
	 * Get the faultCode for this fault.
	 */
	public String getFaultCode()
		{
		return faultCode;
		}

    /**
     * Detail contents are not printed, only a marker saying they are present.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer(200);
		sb.append("SOAP Fault[");
		sb.append(" actor=").append(actor);
		sb.append(" faultCode=").append(faultCode);
		sb.append(" faultString=").append(faultString);
        if(detail != null)
		    sb.append(" [fault.details.present]");
        sb.append(" ]");
		return sb.toString();
    }
}
