package com.jalmedex.ccvalue;

import com.jalmedex.utils.exception.NestingException;

/**
 * This exception type may be thrown by any CCValue operation, for instance when
 * an instance cannot be converted to the requested CCValue representation, or when
 * a CCValue cannot be converted back to the requested Java type.
 */

public class CCValueException extends NestingException {

    public CCValueException() {
        super();
    }

    public CCValueException(String msg) {
        super(msg);
    }

    public CCValueException(String msg, Throwable cause) {
        super(msg, cause);
    }

    /**
     * Uses this fixed name rather than the runtime class name, so subclasses print the same
     * prefix; ": message" is added only when a message exists.
     */
    public String toString() {
        String name = "CCValueException";
        String msg = getLocalizedMessage();
        if (msg != null)
            name = name + ": " + msg;
        return name;
    }
}
// END CCValueException
