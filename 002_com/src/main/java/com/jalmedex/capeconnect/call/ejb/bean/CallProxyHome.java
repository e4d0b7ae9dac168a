/*
 * Declares the EJB home whose create() hands back a CallProxy remote reference.
 */
package com.jalmedex.capeconnect.call.ejb.bean;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface CallProxyHome extends EJBHome {
    public CallProxy create()
        throws CreateException, RemoteException;
}
