/*
 * Stand-in for a session bean deployed in an EJB 2.x container: its home interface (see Greeter).
 */
package org.appserver.ejb.greeter;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface GreeterHome extends EJBHome
{
    Greeter create() throws CreateException, RemoteException;
}
