/*
 * Log appender that sends each logging event to a remote service over the soapdirect client.
 * appendImpl builds a target URI for method "logMessage" of "LoggerBean" in "cc-log" and wraps the
 * event as a serializable value. It invokes the request at soapServiceURL and turns a fault reply
 * into a CCException.
 */
package com.jalmedex.capeconnect.logging;

import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.ccvalue.CCValueUtils;
import com.jalmedex.logger.impl.AbstractFallbackAppender;
import com.jalmedex.soapdirect.SDReply;
import com.jalmedex.soapdirect.SDRequest;
import com.jalmedex.soapdirect.SDUri;
import com.jalmedex.soapdirect.SDUtils;

public class SDRemoteAppender extends AbstractFallbackAppender {
    private static final String APP_NAME = "cc-log";
    private static final String BEAN_NAME = "LoggerBean";
    private static final String METHOD_NAME = "logMessage";
    
    /**
     * Default endpoint until setSoapServiceURL replaces it; it is read on every append, so a
     * change applies from the next event.
     */
    private String soapServiceURL = "http://localhost:8000/ccx/cc-log"; //default  
    /**
     * Built on the first append and reused for every later one.
     */
    private Object cachedSDURI;
    
    public String getSoapServiceURL() {
	return soapServiceURL;
    }
    
    public void setSoapServiceURL(String aSoapServiceURL) {
	soapServiceURL = aSoapServiceURL;
    }
    
    public void appendImpl(Object evt) throws Exception {
	SDUri sdURI = cachedSDURI != null ? (SDUri) cachedSDURI
	    : (SDUri) (cachedSDURI = SDUtils.toTargetURI("cc-log", "LoggerBean", "logMessage"));
	SDRequest sdRequest = new SDRequest(sdURI);
	// The event travels under the parameter name "evt", wrapped so it can be serialized into the
	// request.
	sdRequest.add("evt", new CCValueUtils.SerializableWrapper(evt));
	SDReply sdReply = sdRequest.invoke(soapServiceURL);
	// Only a fault reply raises an error, and its message carries the fault string and detail on
	// separate lines; any other reply content is ignored.
	if (sdReply.isFault())
	    throw new CCException(
				  CCErrorCodeManager.ERROR_BAD_RESPONSE,
				  (new StringBuffer()).append(
								"SDRemoteAppender received fault:\n").append(
													     sdReply.getFault().getFaultString()).append("\n").append(
																				      sdReply.getFault().getFaultDetail()).toString());
    }
}
