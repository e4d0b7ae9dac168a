package com.jalmedex.capeconnect.application.metadata;

import javax.xml.rpc.ParameterMode;

/**
 * Represents an argument to a method
 */
public interface MethodArg 
{
    /**
     * This is the type of the argument as it appears in the Java method 
     * signature for this operation.
     */
    public abstract Class getSignatureType();
    
    /**
     * Argument can, in and out or inout.
     */
    public abstract ParameterMode getParameterMode();

    /**
     * getInvokeValue returns the argument as it should be passed to the
     * actual method object. In most cases, this is the same object. In the case
     * where the parameter is an OUT, a holder object is inserted instead.
     */
    public abstract Object getInvokeValue(Object thisObject, Class anInvokeClass) throws Exception;

    /**
     * When the parameter is an OUT, getHeldValue pulls the returned value out
     * of the holder object and returns this to the caller. When the parameter
     * is not an OUT, the parameter value is returned as-is.
     */
    public abstract Object getHeldValue(Object aParameter) throws Exception;

    /** 
     * The index within an array of a WSDL message's parts that corresponds
     * to this argument for an input message.  Returns a negative value if not
     * participating in the input.
     */ 
    public int getIndexAsInputPart();

    /** 
     * The index within an array of a WSDL message's parts that corresponds
     * to this argument for an output message.  Returns a negative value if not
     * participating in the output.
     */ 
    public int getIndexAsOutputPart();

    /**
     * The name of the WSDL part to find in an input or output message.
     */
    public String getPartName();
}
