/*
 * Stand-in for a session bean deployed in an EJB 2.x container: the home object the container
 * binds in its naming service (see Greeter). Each create gives a new bean. Called members only.
 */
package org.appserver.ejb.greeter;

import java.rmi.RemoteException;

import javax.ejb.EJBMetaData;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.RemoveException;

public class GreeterHomeImpl implements GreeterHome
{
    public synchronized Greeter create()
    {
        return new GreeterBean(this);
    }

    public EJBMetaData getEJBMetaData() throws RemoteException
    {
        throw new RemoteException("no metadata");
    }

    public HomeHandle getHomeHandle() throws RemoteException
    {
        throw new RemoteException("no handle");
    }

    public void remove(Handle handle) throws RemoveException
    {
        throw new RemoveException("session beans have no handle here");
    }

    public void remove(Object primaryKey) throws RemoveException
    {
        throw new RemoveException("session beans have no primary key");
    }
}
