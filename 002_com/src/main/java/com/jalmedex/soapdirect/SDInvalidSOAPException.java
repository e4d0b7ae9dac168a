package com.jalmedex.soapdirect;

/**
 * An exception class for erroneous SOAP messages.
 */

public class SDInvalidSOAPException extends SDException {
    /**
     * Constructs an unitialized exception instance
     */

    public SDInvalidSOAPException() 

        {
        super();
        }

    /**
     * Constructs an exception with a textual detail message
     * @param String description of the cause of the exception
     */

    public SDInvalidSOAPException
        (
            String message
        ) 

        {
        super( message );
        }

    /**
     * Constructs an exception object to wrap another exception.
     * @param throwable the exception to wrap.
     */
    public SDInvalidSOAPException( Throwable throwable ) 
    {
        // getMessage and the stack trace come from the wrapped throwable, as SDException defines.
        super( throwable );

    }

    /**
     * Constructs an exception object to wrap another exception with the specified message.
     * @param message the specific message to use
     * @param throwable the exception to wrap
     */

    public SDInvalidSOAPException( String message, Throwable throwable ) 
    {
        // getMessage gives "message [wrapped message]".
        super( message, throwable );
    }

    }
