package com.jalmedex.capeconnect.wscontainer;

import com.jalmedex.capeconnect.application.impl.ServerApplicationContextImpl;

/**
 * Placeholder server application context, named "Missing Application" unless another
 * name is given.
 */
public class MissingApplicationContext extends ServerApplicationContextImpl
{
    /**
     * Placeholder context; use the other constructor to give it a name.
     */
    public MissingApplicationContext()
    {
        super("Missing Application");
    }
    public MissingApplicationContext(String name)
    {
        super(name);
    }
}
