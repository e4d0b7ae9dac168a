/*
 * Home interface whose create returns a RemoteLogBean, implemented client-side by
 * LoggerBean_H_EJB_P.
 */
package com.jalmedex.capeconnect.logging.ejb;

public interface RemoteLogHome extends javax.ejb.EJBHome
	{
	public com.jalmedex.capeconnect.logging.ejb.RemoteLogBean create()
		throws javax.ejb.CreateException,java.rmi.RemoteException; 
	}
