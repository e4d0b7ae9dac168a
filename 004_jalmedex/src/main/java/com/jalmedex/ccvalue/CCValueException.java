package com.jalmedex.ccvalue;

import com.jalmedex.utils.exception.NestingException;

/**
 * A CCValueException is thrown during the operation of the CCValue interface when
 * something goes wrong, for example if an invalid index is being used or if
 * a property does not exist.
 */

public class CCValueException extends NestingException {
	
    /**
     * The message stays null, so toString prints only the bare prefix.
     */
    public CCValueException()  { 
        super(); 
    }

    /**
     * Construct a new CCValueException  with the specified message.
     *
     * @param msg The detail message for this exception.
     */

    public CCValueException(String msg)  { 
        super(msg); 
    }

    /**
     * Construct a new CCValueException  with an invalid operation cause.
     *
     * @param msg   The detail message for this exception.
     * @param cause The exception that caused this exception to be raised.
     */

    public CCValueException(String msg, Exception cause)  { 
        // A cause typed as Exception binds to this overload; any other Throwable uses the next
        // one.
        super(msg, cause); 
    }

    /**
     * Construct a new CCValueException  with an invalid operation cause.
     *
     * @param msg   The detail message for this exception.
     * @param cause The exception that caused this exception to be raised.
     */

    public CCValueException(String     msg,
                             Throwable cause)  { 
        super(msg, cause); 
    }

    /**
     * The prefix is a literal, so subclasses print "CCValueException" too.
     */
    public String toString() {
        String prefix = "CCValueException";
        String message = getLocalizedMessage();
        if (message != null) {
            return (prefix + ": " + message);
        } else {
            return (prefix);
        }
    }
}
