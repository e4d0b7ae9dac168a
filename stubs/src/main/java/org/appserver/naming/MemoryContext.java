/*
 * Stand-in for the JNDI naming service of an EJB container (see MemoryInitialContextFactory):
 * a flat name space held in memory, shared by every context of the JVM. Called members only;
 * the others refuse with OperationNotSupportedException.
 */
package org.appserver.naming;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;

public class MemoryContext implements Context
{
    private static final Map NAMES = new ConcurrentHashMap();

    private final Hashtable environment;
    private boolean closed;

    MemoryContext(Hashtable environment)
    {
        this.environment = environment == null ? new Hashtable() : (Hashtable) environment.clone();
    }

    private void checkOpen() throws NamingException
    {
        if (closed) {
            throw new NamingException("context is closed");
        }
    }

    public Object lookup(String name) throws NamingException
    {
        checkOpen();
        // An empty name is looked up like any other key and throws NameNotFoundException unless
        // something is bound under "", whereas the JNDI Context contract returns a new instance of
        // this context for an empty name.
        Object o = NAMES.get(name);
        if (o == null) {
            throw new NameNotFoundException(name);
        }
        return o;
    }

    public void bind(String name, Object obj) throws NamingException
    {
        checkOpen();
        // ConcurrentHashMap refuses null values, so binding or rebinding a null object throws
        // NullPointerException here, though the JNDI Context contract lets bind and rebind take a
        // null object.
        if (NAMES.putIfAbsent(name, obj) != null) {
            throw new NameAlreadyBoundException(name);
        }
    }

    public void rebind(String name, Object obj) throws NamingException
    {
        checkOpen();
        NAMES.put(name, obj);
    }

    public void unbind(String name) throws NamingException
    {
        checkOpen();
        NAMES.remove(name);
    }

    public Hashtable getEnvironment()
    {
        return (Hashtable) environment.clone();
    }

    public void close()
    {
        closed = true;
    }

    public Object lookup(Name name) throws NamingException
    {
        return lookup(name.toString());
    }

    public void bind(Name name, Object obj) throws NamingException
    {
        bind(name.toString(), obj);
    }

    public void rebind(Name name, Object obj) throws NamingException
    {
        rebind(name.toString(), obj);
    }

    public void unbind(Name name) throws NamingException
    {
        unbind(name.toString());
    }

    public void rename(Name oldName, Name newName) throws NamingException
    {
        throw new OperationNotSupportedException("rename");
    }

    public void rename(String oldName, String newName) throws NamingException
    {
        throw new OperationNotSupportedException("rename");
    }

    public NamingEnumeration list(Name name) throws NamingException
    {
        throw new OperationNotSupportedException("list");
    }

    public NamingEnumeration list(String name) throws NamingException
    {
        throw new OperationNotSupportedException("list");
    }

    public NamingEnumeration listBindings(Name name) throws NamingException
    {
        throw new OperationNotSupportedException("listBindings");
    }

    public NamingEnumeration listBindings(String name) throws NamingException
    {
        throw new OperationNotSupportedException("listBindings");
    }

    public void destroySubcontext(Name name) throws NamingException
    {
        throw new OperationNotSupportedException("destroySubcontext");
    }

    public void destroySubcontext(String name) throws NamingException
    {
        throw new OperationNotSupportedException("destroySubcontext");
    }

    public Context createSubcontext(Name name) throws NamingException
    {
        throw new OperationNotSupportedException("createSubcontext");
    }

    public Context createSubcontext(String name) throws NamingException
    {
        throw new OperationNotSupportedException("createSubcontext");
    }

    public Object lookupLink(Name name) throws NamingException
    {
        return lookup(name);
    }

    public Object lookupLink(String name) throws NamingException
    {
        return lookup(name);
    }

    public NameParser getNameParser(Name name) throws NamingException
    {
        throw new OperationNotSupportedException("getNameParser");
    }

    public NameParser getNameParser(String name) throws NamingException
    {
        throw new OperationNotSupportedException("getNameParser");
    }

    public Name composeName(Name name, Name prefix) throws NamingException
    {
        throw new OperationNotSupportedException("composeName");
    }

    public String composeName(String name, String prefix) throws NamingException
    {
        throw new OperationNotSupportedException("composeName");
    }

    public Object addToEnvironment(String propName, Object propVal)
    {
        return environment.put(propName, propVal);
    }

    public Object removeFromEnvironment(String propName)
    {
        return environment.remove(propName);
    }

    public String getNameInNamespace() throws NamingException
    {
        return "";
    }
}
