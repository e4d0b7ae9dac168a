/*
 * Checked exception reported by the information service; each constructor hands its arguments
 * straight to the nesting superclass, and the two-argument form keeps the underlying cause.
 */
package com.jalmedex.capeconnect.services.info;

import com.jalmedex.utils.exception.NestingException;

   /**
    * General exception thrown by {@link InformationService}.
    */
public class InformationServiceException  extends NestingException {
    public InformationServiceException() {
        super();
    }

    public InformationServiceException(String msg) {
        super(msg);
    }

    public InformationServiceException(String msg, Throwable error) {
        super(msg, error);
    }

}
