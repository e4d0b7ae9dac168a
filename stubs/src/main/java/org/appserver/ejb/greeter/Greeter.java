/*
 * Stand-in for a session bean deployed in an EJB 2.x container (no served container fits): its
 * remote interface. With GreeterHome and its container-side implementations it lets an EJB
 * target be looked up, created and called.
 */
package org.appserver.ejb.greeter;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface Greeter extends EJBObject
{
    String greet(String name) throws RemoteException;
}
