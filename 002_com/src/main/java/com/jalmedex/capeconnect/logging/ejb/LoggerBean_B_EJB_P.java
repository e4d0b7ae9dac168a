/*
 * Client-side stub for the remote logging bean. Its one business call, logMessage, packs the
 * argument into an invocation request addressed to "LoggerBean" and sends it through the BeanProxy
 * base class over the dynamic proxy. LoggerBean_H_EJB_P.create builds instances from the returned
 * bean id, the home and the shared proxy.
 */
package com.jalmedex.capeconnect.logging.ejb;

import com.jalmedex.invocation.InvocationProxy;
import com.jalmedex.invocation.InvocationRequest;

import java.io.IOException;
import java.rmi.RemoteException;

import org.appserver.container.context.BeanID;
import org.appserver.container.impl.proxy.BeanProxy;
import org.appserver.rpc.dynamic.DynProxy;

public class LoggerBean_B_EJB_P
	extends BeanProxy
	implements com.jalmedex.capeconnect.logging.ejb.RemoteLogBean
	{

	public LoggerBean_B_EJB_P()
		{
		}

	public LoggerBean_B_EJB_P(BeanID id, LoggerBean_H_EJB_P home, DynProxy proxy)
		{
		super(true, id, home, proxy);
		// The proxy is also kept here so that methods can build requests. Being transient, it is
		// left out when Java serializes the stub.
		this.proxy=proxy;
		}

		private transient DynProxy proxy;

	public void logMessage(com.jalmedex.ccvalue.CCValueUtils.SerializableWrapper p0) 
		throws java.rmi.RemoteException, java.io.IOException, java.lang.ClassNotFoundException
		{
			try
				{
				// The $ in the signature string names the nested SerializableWrapper class the way
				// Class.getName writes it. The home stub passes 0 for its parameterless create.
				InvocationRequest req=((InvocationProxy)proxy).createRequest(
					"LoggerBean",
					"_bean_logMessage(com.jalmedex.ccvalue.CCValueUtils$SerializableWrapper)",
					1);
				req.addParameter(p0);
				super.$_invoke(proxy,req);
				return;
				}
			catch(RemoteException e)
				{
				throw e;
				}
			catch(IOException e)
				{
				throw e;
				}
			catch(ClassNotFoundException e)
				{
				throw e;
				}
			catch(Throwable x)
				{
				// Checked exceptions declared by the interface are rethrown above unchanged, and
				// runtime exceptions pass through as they are. Any other Throwable, such as an
				// Error, is printed and wrapped in a RuntimeException so it fits the declared
				// signature.
				if (x instanceof RuntimeException)
					{
					throw (RuntimeException)x;
					}
				x.printStackTrace();
				throw new RuntimeException("Internal Error:"+x);
				}
		}
	}
