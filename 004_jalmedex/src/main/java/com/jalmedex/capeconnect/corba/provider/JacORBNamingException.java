/*
 * Module exception that JacORBNamingService throws when starting the naming service fails; both
 * constructors pass their arguments straight to ModuleException.
 */
package com.jalmedex.capeconnect.corba.provider;

import com.jalmedex.capeconnect.module.ModuleException;

public class JacORBNamingException extends ModuleException
{
    public JacORBNamingException(final String aMessage)
    {
        super(aMessage);
    }

    public JacORBNamingException(final String aMessage, final Throwable th)
    {
        super(aMessage, th);
    }
}
