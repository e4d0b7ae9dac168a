package com.jalmedex.capeconnect.wsdl.generator.loader;

import com.jalmedex.capeconnect.wsdl.generator.WsdlGenException;

/**
 * This exception is thrown any time that a basic error regarding the
 * ConfigClassFinder occurs.  It contains the nested reason for the
 * exception as well as a String message to help describe to the user
 * what has occurred.
 */
public class ConfigClassFinderException extends WsdlGenException
{

    /**
     * Constructs a new ConfigClassFinderException.
     */
    public ConfigClassFinderException( )
    {
        // Creates the exception with no message and no cause.
        super( );
    }

    /**
     * Constructs and initializes a new ConfigClassFinderException with the given message.
     *
     * @param   msg is the message that describes the reason for the exception.
     */
    public ConfigClassFinderException(String msg)
    {
        super(msg);
    }

    /**
     * Constructs and initializes a new ConfigClassFinderException with the given message
     * and cause.
     *
     * @param   msg is the message that describes the reason for the exception.
     * @param   nested is the cause of this exception.
     */
    public ConfigClassFinderException(String msg, Exception nested)
    {
        super(msg, nested);
    }

    /**
     * This overload accepts causes that are not Exceptions, such as Errors. Exception arguments
     * still bind to the more specific overload above.
     */
    public ConfigClassFinderException(String msg, Throwable nested)
    {
        super(msg, nested);
    }
}
