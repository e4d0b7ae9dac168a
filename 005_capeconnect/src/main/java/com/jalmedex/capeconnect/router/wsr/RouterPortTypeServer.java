/*
 * Server implementation of RouterPortType whose echopathElement leaves the holder's contents as
 * received.
 */
package com.jalmedex.capeconnect.router.wsr;

import java.rmi.RemoteException;

public class RouterPortTypeServer implements RouterPortType
{
    public RouterPortTypeServer()
    {
    }

    public void echopathElement(Path_tHolder route) throws RemoteException
    {
    }
}
