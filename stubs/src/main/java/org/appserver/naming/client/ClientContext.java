/*
 * Stand-in for org.appserver.naming.client.ClientContext of the EJB application server the older generation ran in (not served by any
 * registry). A plain stand-in that lets 002_com's orcas code run: called members only.
 */
package org.appserver.naming.client;

import java.lang.reflect.Constructor;
import java.util.Hashtable;

import javax.ejb.EJBHome;
import javax.naming.Binding;
import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.transaction.UserTransaction;

import org.appserver.rpc.dynamic.DynProxy;

/**
 * The JNDI context a client of the application server uses. This stand-in keeps its bindings in
 * memory; a middleware subclass resolves EJB names to stubs, makes RPC proxies of them and EJB
 * home proxies ("&lt;bean&gt;_H_EJB_P" classes, made with the RPC proxy) of those.
 */
public abstract class ClientContext implements Context {

    private final Hashtable bindings = new Hashtable();
    private final Hashtable environment = new Hashtable();

    protected ClientContext() throws NamingException {
    }

    /** Prepares the context once its properties are set. */
    public void init() throws NamingException {
        environment.put("middleware", getMiddlewareTag());
    }

    /** @return the name of the middleware the context's calls use */
    public abstract String getMiddlewareTag();

    /** @return whether calls go through dynamic proxies rather than compiled stubs */
    public abstract boolean preferDynamicCalls();

    /** @return the naming context lookups go to */
    protected abstract Context createNamingContext(Hashtable jndiProps) throws NamingException;

    /** @return the RPC proxy of a stub the naming service gave for a name */
    public abstract Object createRpcProxy(ClassLoader classloader, String stubBaseName, Object stub,
                                          String jndiName, Hashtable jndiProps) throws NamingException;

    /** @return the EJB home proxy of a stub */
    public abstract EJBHome createEjbProxy(ClassLoader classloader, String stubBaseName, Object stub) throws NamingException;

    /** @return the bean class name a stub stands for */
    public abstract String getStubBaseName(Object stub);

    public abstract UserTransaction getUserTransaction() throws NamingException;

    /**
     * Makes the home proxy of a bean: an instance of "&lt;stubBaseName&gt;_H_EJB_P" made with the
     * RPC proxy.
     * @param dynamic whether the proxy is a dynamic one (the only kind this stand-in makes)
     */
    protected EJBHome createEjbProxy(ClassLoader classloader, String stubBaseName, Object stub, boolean dynamic)
        throws NamingException {
        String proxyClassName = stubBaseName + "_H_EJB_P";
        try {
            ClassLoader cl = (classloader == null) ? Thread.currentThread().getContextClassLoader() : classloader;
            Class proxyClass = Class.forName(proxyClassName, true, cl);
            Constructor ctor = proxyClass.getConstructor(new Class[] {DynProxy.class});
            return (EJBHome) ctor.newInstance(new Object[] {stub});
        } catch (Exception e) {
            NamingException ne = new NamingException("cannot make home proxy " + proxyClassName + ": " + e);
            ne.setRootCause(e);
            throw ne;
        }
    }

    public Object lookup(String name) throws NamingException {
        Object bound = bindings.get(name);
        if (bound == null) {
            throw new NameNotFoundException(name);
        }
        return bound;
    }

    public Object lookup(Name name) throws NamingException {
        return lookup(name.toString());
    }

    public void bind(String name, Object obj) throws NamingException {
        if (bindings.containsKey(name)) {
            throw new javax.naming.NameAlreadyBoundException(name);
        }
        bindings.put(name, obj);
    }

    public void bind(Name name, Object obj) throws NamingException {
        bind(name.toString(), obj);
    }

    public void rebind(String name, Object obj) throws NamingException {
        bindings.put(name, obj);
    }

    public void rebind(Name name, Object obj) throws NamingException {
        rebind(name.toString(), obj);
    }

    public void unbind(String name) throws NamingException {
        bindings.remove(name);
    }

    public void unbind(Name name) throws NamingException {
        unbind(name.toString());
    }

    public void rename(String oldName, String newName) throws NamingException {
        Object obj = lookup(oldName);
        bind(newName, obj);
        unbind(oldName);
    }

    public void rename(Name oldName, Name newName) throws NamingException {
        rename(oldName.toString(), newName.toString());
    }

    public NamingEnumeration<NameClassPair> list(String name) throws NamingException {
        throw new OperationNotSupportedException("list");
    }

    public NamingEnumeration<NameClassPair> list(Name name) throws NamingException {
        throw new OperationNotSupportedException("list");
    }

    public NamingEnumeration<Binding> listBindings(String name) throws NamingException {
        throw new OperationNotSupportedException("listBindings");
    }

    public NamingEnumeration<Binding> listBindings(Name name) throws NamingException {
        throw new OperationNotSupportedException("listBindings");
    }

    public void destroySubcontext(String name) throws NamingException {
        throw new OperationNotSupportedException("destroySubcontext");
    }

    public void destroySubcontext(Name name) throws NamingException {
        throw new OperationNotSupportedException("destroySubcontext");
    }

    public Context createSubcontext(String name) throws NamingException {
        throw new OperationNotSupportedException("createSubcontext");
    }

    public Context createSubcontext(Name name) throws NamingException {
        throw new OperationNotSupportedException("createSubcontext");
    }

    public Object lookupLink(String name) throws NamingException {
        return lookup(name);
    }

    public Object lookupLink(Name name) throws NamingException {
        return lookup(name);
    }

    public NameParser getNameParser(String name) throws NamingException {
        return new NameParser() {
            public Name parse(String n) throws NamingException {
                return new CompositeName(n);
            }
        };
    }

    public NameParser getNameParser(Name name) throws NamingException {
        return getNameParser(name.toString());
    }

    public Name composeName(Name name, Name prefix) throws NamingException {
        return ((Name) prefix.clone()).addAll(name);
    }

    public String composeName(String name, String prefix) throws NamingException {
        return (prefix.length() == 0) ? name : prefix + "/" + name;
    }

    public Object addToEnvironment(String propName, Object propVal) throws NamingException {
        return environment.put(propName, propVal);
    }

    public Object removeFromEnvironment(String propName) throws NamingException {
        return environment.remove(propName);
    }

    public Hashtable<?, ?> getEnvironment() throws NamingException {
        return (Hashtable) environment.clone();
    }

    public void close() throws NamingException {
    }

    public String getNameInNamespace() throws NamingException {
        return "";
    }
}
