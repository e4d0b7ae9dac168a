package com.jalmedex.capeconnect.api.call;

import com.jalmedex.capeconnect.api.uri.WSCallUri;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.invocation.InvocationResponse;

/**
 * Provides the outputVariables for a web service call
 * - error information
 * - output parmeters
 * - result data
 * - result type
 **/
public interface WSCallResponse extends InvocationResponse {
 
	 /** sets the target URI
     *
     */
    void setUri(WSCallUri uri);

	/** gets the  target URI
	 *
	 */
    WSCallUri getUri();	 
	 
    /**
     * Sets the encoding style for this response
     *
     * @param style the encoding of the call
     *  - SOAP, SOAPXML, or XML
     */
    void setEncodingStyle(String style);
    
    /**
     * Gets the encoding style for this response
     *
     * @return the encoding style
     *  - SOAP, SOAPXML, or XML
     */
    String getEncodingStyle();    
    
    /**
     * Sets the outputVariables value
     *
     * @param returnedData the outputVariables
     */
    void setReturnValue(Object returnedData);

    /**
     * Gets the outputVariables value
     *
     * @return the outputVariables value
     */
    CCValue getReturnValue();

    /** 
     * Sets the value of a parameter in this message
     *
     * @param param the index of the parameter
     * @param paramData the data for this parameter
     */
    void setOutParameter(int param, Object paramData);
    
	/**
     * Gets the value of a parameter in this message
     *
     * @param param the index of the parameter
     * @return the parameter data
     */
    CCValue getOutParameter(int param);

    /**
     * Gets the value of a parameter in this message as the specified Class
     *
     * @param param the index of the parameter
     * @param paramClass the class of the Object to be returned
     * @return the parameter data
     */
    Object getOutParameterAs(int param, Class paramClass) throws CCValueException;

    /**
     * return the number of out parameters in this response
     * @return int
     */
    int getOutParameterCount();
    
}
