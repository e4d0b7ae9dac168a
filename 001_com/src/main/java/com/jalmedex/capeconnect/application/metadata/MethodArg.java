package com.jalmedex.capeconnect.application.metadata;

import com.jalmedex.utils.PropertySupport;

import java.io.Serializable;

import javax.xml.rpc.ParameterMode;

//--- class for holding WSDL parts, and java values for a method argument
public interface MethodArg extends PropertySupport, Serializable {
    
    Class getSignatureType();
    
    /**
     * javax.xml.rpc mode: IN, OUT or INOUT.
     */
    ParameterMode getParameterMode();

    /**
     * Both value accessors declare Exception, so callers must handle any checked failure.
     */
    Object getInvokeValue(Object anObj, Class aRequestedJavaType) throws Exception;
    
    Object getHeldValue(Object anObj) throws Exception;
    
    // --- index of this argument among the input parts
    int getIndexAsInputPart();

    // --- index of this argument among the output parts
    int getIndexAsOutputPart();
    
    String getPartName();
}
