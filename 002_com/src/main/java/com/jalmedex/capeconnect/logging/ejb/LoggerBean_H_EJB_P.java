/*
 * Client-side home proxy for the stateless session bean LoggerBean. Each home call builds an
 * InvocationRequest from the shared DynProxy and sends it through the inherited $_invoke. create
 * wraps the returned BeanID in a LoggerBean_B_EJB_P bean proxy that shares this home and the same
 * DynProxy. The object also acts as its own EJBMetaData.
 */
package com.jalmedex.capeconnect.logging.ejb;

import com.jalmedex.invocation.AnyValue;
import com.jalmedex.invocation.InvocationProxy;
import com.jalmedex.invocation.InvocationRequest;
import com.jalmedex.invocation.InvocationResponse;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;
import javax.ejb.Handle;
import javax.ejb.RemoveException;

import org.appserver.container.context.BeanID;
import org.appserver.container.impl.proxy.HomeProxy;
import org.appserver.rpc.dynamic.DynProxy;

public class LoggerBean_H_EJB_P
	extends HomeProxy
	implements RemoteLogHome,EJBMetaData
	{
	public LoggerBean_H_EJB_P(DynProxy proxy)
		{
		super(proxy);
		// Kept here as well because the methods below cast it to InvocationProxy to build
		// requests.
		this.proxy=proxy;
		}

	public Class $_getBeanProxyClass()
		{
		return LoggerBean_B_EJB_P.class;
		}

		private DynProxy proxy;

	public com.jalmedex.capeconnect.logging.ejb.RemoteLogBean create()
		throws CreateException,RemoteException
		{
			try
				{
				InvocationRequest req=((InvocationProxy)proxy).createRequest(
					"LoggerBean", "_home_create()", 0);
				InvocationResponse response=super.$_invoke(proxy,req);
				// If the response value is not a BeanID, the ClassCastException is caught below
				// and rethrown unchanged as a RuntimeException.
				BeanID id=(BeanID)((AnyValue)response).getObjectValue();
				return new LoggerBean_B_EJB_P(id,this,proxy);
				}
			catch(CreateException e)
				{
				throw e;
				}
			catch(RemoteException e)
				{
				throw e;
				}
			catch(Throwable x)
				{
				if (x instanceof RuntimeException)
					{
					// An EJBException whose cause is a CreateException is unwrapped, so callers
					// see the declared checked exception; every other runtime exception passes
					// through as is.
					if (x instanceof EJBException)
						{
						Exception cause=((EJBException)x).getCausedByException();
						if (cause!=null && cause instanceof CreateException) throw (CreateException)cause;
						}
					throw (RuntimeException)x;
					}
				// Any other checked Throwable is not declared by create, so it is printed and
				// wrapped in an unchecked exception.
				x.printStackTrace();
				throw new RuntimeException("Internal Error:"+x);
				}
		}

	public void remove(Handle p0) 
		throws java.rmi.RemoteException, javax.ejb.RemoveException
		{
			try
				{
				InvocationRequest req=((InvocationProxy)proxy).createRequest(
					"LoggerBean",
					"_home_remove(javax.ejb.Handle)",
					1);
				req.addParameter(p0);
				super.$_invoke(proxy,req);
				return;
				}
			catch(RemoteException e)
				{
				throw e;
				}
			catch(RemoveException e)
				{
				throw e;
				}
			catch(Throwable x)
				{
				if (x instanceof RuntimeException)
					{
					throw (RuntimeException)x;
					}
				x.printStackTrace();
				throw new RuntimeException("Internal Error:"+x);
				}
		}

	public void remove(Object p0) 
		throws java.rmi.RemoteException, javax.ejb.RemoveException
		{
			try
				{
				InvocationRequest req=((InvocationProxy)proxy).createRequest(
					"LoggerBean",
					"_home_remove(java.lang.Object)",
					1);
				req.addParameter(p0);
				super.$_invoke(proxy,req);
				return;
				}
			catch(RemoteException e)
				{
				throw e;
				}
			catch(RemoveException e)
				{
				throw e;
				}
			catch(Throwable x)
				{
				if (x instanceof RuntimeException)
					{
					throw (RuntimeException)x;
					}
				x.printStackTrace();
				throw new RuntimeException("Internal Error:"+x);
				}
		}


	public InvocationResponse $__invoke(InvocationRequest p0) 
		throws java.lang.Throwable
		{
		// Sends a caller-built request unchanged over the same DynProxy.
		return super.$_invoke(proxy,p0);
		}

	public EJBMetaData getEJBMetaData() 
		{
		// Metadata and home are the same object, so getEJBHome below returns this too.
		return this;	
		}

	public EJBHome getEJBHome() 
		{
		return this;
		}

	public boolean isSession()
		{
		return true;
		}

	public boolean isStatelessSession()
		{
		return true;
		}

	public Class getHomeInterfaceClass()
		{
		return RemoteLogHome.class;
		}

	public Class getRemoteInterfaceClass()
		{
		return RemoteLogBean.class;
		}

	public Class getPrimaryKeyClass()
		{
		// Session beans have no primary key, so this always throws.
		throw new EJBException("Cannot call EJBMetaData.getPrimaryKeyClass for a session bean");			
		}
	}
