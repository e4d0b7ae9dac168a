package com.jalmedex.capeconnect.soap.proxy;

import java.rmi.RemoteException;

/**
 * Lets a Stub forward property changes, such as the endpoint address, to the proxy that sends its
 * calls.
 */
public interface StubPropertyChangeListener
{
    /**
      * This method should be called to inform the proxy that a property value has been changed.
      * <p>This method is defined to allow the Stub implementation to notify the WSProxy of any property
      * changes, so that the proxy can act on values such as the endpoint address.
      **/
    void propertyChanged(String property, Object value) throws RemoteException;
}
