/*
 * Remote service contract with one operation that takes a path holder.
 */
package com.jalmedex.capeconnect.router.wsr;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RouterPortType extends Remote
{

    void echopathElement(Path_tHolder route) throws RemoteException;

}
