/*
 * Stand-in for a session bean deployed in an EJB 2.x container: the bean behind its remote
 * interface (see Greeter). Called members only.
 */
package org.appserver.ejb.greeter;

import java.rmi.RemoteException;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.RemoveException;

public class GreeterBean implements Greeter
{
    private final GreeterHome home;

    GreeterBean(GreeterHome home)
    {
        this.home = home;
    }

    public String greet(String name)
    {
        if (name == null || name.trim().length() == 0) {
            throw new IllegalArgumentException("a name is required");
        }
        return "Greetings, " + name + "!";
    }

    public EJBHome getEJBHome()
    {
        return home;
    }

    public Handle getHandle() throws RemoteException
    {
        throw new RemoteException("no handle");
    }

    public Object getPrimaryKey() throws RemoteException
    {
        throw new RemoteException("session beans have no primary key");
    }

    public boolean isIdentical(EJBObject other)
    {
        return other == this;
    }

    public void remove() throws RemoveException
    {
    }
}
