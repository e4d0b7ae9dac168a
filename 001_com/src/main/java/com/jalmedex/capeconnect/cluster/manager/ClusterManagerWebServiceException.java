/*
 * Exception raised by the cluster manager web service, built on NestingException so that a cause
 * can be wrapped with a message; each constructor only forwards to the matching superclass
 * constructor.
 */
package com.jalmedex.capeconnect.cluster.manager;

import com.jalmedex.utils.exception.NestingException;

public class ClusterManagerWebServiceException extends NestingException
{
    ////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////

    public ClusterManagerWebServiceException()
    {
        super();
    }

    public ClusterManagerWebServiceException(String message)
    {
        super(message);
    }

    public ClusterManagerWebServiceException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
