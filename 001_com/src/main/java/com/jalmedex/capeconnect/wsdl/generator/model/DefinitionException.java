package com.jalmedex.capeconnect.wsdl.generator.model;

import com.jalmedex.capeconnect.wsdl.generator.WsdlGenException;

/**
 * DefinitionException is thrown when there is an error loading the WSDL model.
 * <p>
 * This covers the case where the WSDL is badly defined or something we didn't
 * expect (e.g. invalid operation-styles for certain required tasks).
 *
 */
public class DefinitionException extends WsdlGenException {

    /**
     * construct a default exception.
     */
    public DefinitionException(){
        super();
    }

    /**
     * construct a an exception with the specified message.
     * @param msg the exception message.
     */
    public DefinitionException(String msg){
        super(msg);
    }


    /**
     * This keeps the underlying failure as the nested cause when the model cannot be built.
     */
    public DefinitionException(String msg, Throwable exc) {
        super(msg, exc);
    }
}
