package com.jalmedex.soapdirect;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * An base exception class for SoapDirect errors.
 */

public class SDException extends Exception {

    /**
     * The wrapped throwable is kept in this field rather than passed to Throwable, so getCause
     * does not return it.
     */
    private Throwable exception = null;
    
    /**
     * Create an exception. 
     */
    public SDException() 

    {
        super();
    }

    /**
     * Constructs an exception with a detailed message.
     * @param String description of the cause of the exception
     */

    public SDException(String message) 

    {
        super(message);
    }

    /**
     * Constructs an exception object to wrap another exception.
     * @param throwable the exception to wrap.
     */
    public SDException( Throwable throwable ) {

        // No message is given to super, so getMessage returns only the wrapped message.
        exception = throwable;
    }


    public SDException( String message , Throwable throwable ) {
        super( message );
        exception = throwable;
    }
    
    /**
     * Own message "login failed" with wrapped "timeout" gives "login failed [timeout]". With no
     * own message it gives just "timeout".
     */
    public String getMessage() {
    
        String message = super.getMessage();
        
        if ( exception != null ) {
        
            boolean supermsg = message != null;
            message = ( supermsg ?  message + " [": "" ) + exception.getMessage() + (supermsg? "]":"");
        }
        return message;
    }


/**
 * Forwards printing to wrapped exception, if present. 
 */
public void printStackTrace() 
        {

        // When something is wrapped, only its trace is printed; this exception's own frames are
        // omitted.
        if ( exception == null )

            super.printStackTrace();

        else

            exception.printStackTrace();

        }
/**
 * Forwards printing to wrapped exception, if present. 
 */
public void printStackTrace( PrintStream stream ) 
        {

        if ( exception == null )

            super.printStackTrace( stream );

        else

            exception.printStackTrace( stream );

        }
/**
 * Forwards printing to wrapped exception, if present. 
 */
public void printStackTrace( PrintWriter writer ) 
        {

        if ( exception == null )

            super.printStackTrace( writer );

        else

            exception.printStackTrace( writer );

        }

}
