/*
 * Remote interface with a single logMessage call that takes a wrapped serializable value,
 * implemented client-side by LoggerBean_B_EJB_P.
 */
package com.jalmedex.capeconnect.logging.ejb;

public interface RemoteLogBean extends javax.ejb.EJBObject
	{

	public void logMessage(com.jalmedex.ccvalue.CCValueUtils.SerializableWrapper p0)
		throws java.rmi.RemoteException, java.io.IOException, java.lang.ClassNotFoundException;

	}
