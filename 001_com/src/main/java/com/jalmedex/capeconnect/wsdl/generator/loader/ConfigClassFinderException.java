package com.jalmedex.capeconnect.wsdl.generator.loader;

import com.jalmedex.capeconnect.wsdl.generator.WsdlGenException;

/**
 * ConfigClassFinderException is thrown when there is an error loading classes.
 * <p>
 * This covers EJB, RMI-IIOP and JalmeDex CCP exceptions.
 *
 */
public class ConfigClassFinderException extends WsdlGenException {

    /**
     * construct a default exception.
     */
    public ConfigClassFinderException(){
        super();
    }

    /**
     * construct a an exception with the specified message.
     * @param msg the exception message.
     */
    public ConfigClassFinderException(String msg){
        super(msg);
    }

    /**
     * construct an exception with a nested throwable and message.
     * @param msg the exception message.
     * @param nested the nested throwable.
     */
    public ConfigClassFinderException(String msg, Throwable nested){
        // EjbClassFinder wraps its IO, SAX, parser-configuration and class-loading failures with
        // this constructor, so the nested throwable carries the real cause.
        super(msg, nested);
    }
}
