/*
 * Stand-in for the JNDI naming service of an EJB container (no served container fits): the
 * container binds the homes of its deployed beans under their names, and clients look them up
 * through an InitialContext made with this factory. Called members only.
 */
package org.appserver.naming;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

/**
 * Gives contexts over the one in-memory name space of this JVM's container.
 */
public class MemoryInitialContextFactory implements InitialContextFactory
{
    public Context getInitialContext(Hashtable environment) throws NamingException
    {
        return new MemoryContext(environment);
    }
}
