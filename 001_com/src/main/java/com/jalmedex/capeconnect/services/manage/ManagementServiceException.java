/*
 * Checked exception reported by the management service; its constructors forward a message, and
 * optionally a cause, to the nesting superclass unchanged.
 */
package com.jalmedex.capeconnect.services.manage;

import com.jalmedex.utils.exception.NestingException;

   /**
    * General exception thrown by {@link ManagementService}.
    */
public class ManagementServiceException extends NestingException {
    public ManagementServiceException() {
        super();
    }

    public ManagementServiceException(String msg) {
        super(msg);
    }

    public ManagementServiceException(String msg, Throwable error) {
        super(msg, error);
    }

}
