/*
 * Client-side RMI proxy for the server-control interface: each method forwards one remote call
 * through the inherited reference and returns the unmarshalled result. A static initializer
 * chooses once, for all instances, between two call paths. One is a reflective invoke that names
 * the interface method by its Method object and a hash. The other is a stream-based call that
 * names it by an index into the operations table together with interfaceHash. On the stream path a
 * method opens a call, writes any argument, invokes, reads the reply and then releases the call.
 */
package com.jalmedex.capeconnect.logging;

import com.jalmedex.capeconnect.console.exception.InvalidNextStateException;
import com.jalmedex.capeconnect.console.exception.PropertyNotFoundException;
import com.jalmedex.capeconnect.console.server.CCStateCommand;
import com.jalmedex.capeconnect.console.server.RMICCServerControl;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class LogServerControl_Stub extends RemoteStub implements RMICCServerControl, Remote {
    /**
     * Fixed serialization version for the stub itself; a serialized stub carrying a different
     * value fails to deserialize against this class with InvalidClassException.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Shared by every instance and every method and written only in the static initializer, so the
     * chosen call path never changes after class loading.
     */
    private static boolean useNewInvoke;
    /**
     * These Method objects are passed to the reflective invoke and read only when useNewInvoke is
     * true, which after the static block holds only if all six lookups succeeded.
     */
    private static Method methodGetFaultReason;
    private static Method methodGetProperty;
    private static Method methodGetState;
    private static Method methodGetValidNextStates;
    private static Method methodMoveToNewState;
    private static Method methodPing;
    
    static {
	// useNewInvoke is set true before the interface methods are looked up. A NoSuchMethodException
	// from any later lookup resets it to false, and every call then takes the stream path. A
	// missing class surfaces instead as NoClassDefFoundError, which is not
	// caught and fails class initialization.
	try {
	    // probe for RemoteRef.invoke(Remote, Method, Object[], long) to decide which invocation style to use
	    RemoteRef.class.getMethod("invoke",
				     new Class<?>[] {
					 Remote.class,
					 Method.class,
					 Object[].class,
					 long.class
				     });
	    useNewInvoke = true;
	    methodGetFaultReason = RMICCServerControl.class.getMethod("getFaultReason",
							  new Class<?>[] {
							  });
	    methodGetProperty = RMICCServerControl.class.getMethod("getProperty",
																																   new Class<?>[] {
																																       String.class
																																   });
	    methodGetState = RMICCServerControl.class.getMethod("getState",
																																new Class<?>[] {
																																});
	    methodGetValidNextStates = RMICCServerControl.class.getMethod("getValidNextStates",
																																      new Class<?>[] {
																																      });
	    methodMoveToNewState = RMICCServerControl.class.getMethod("moveToNewState",
																																    new Class<?>[] {
																																	CCStateCommand.class
																																    });
	    methodPing = RMICCServerControl.class.getMethod("ping",
																																 new Class<?>[] {
																																 });
	} catch (NoSuchMethodException noSuchMethodexception) {
	    useNewInvoke = false;
	}
    }
    
    // constructors
    public LogServerControl_Stub() {
	super();
    }
    
    /**
     * The reference given here becomes the inherited ref through which every method below sends
     * its call.
     */
    public LogServerControl_Stub(RemoteRef remoteRef) {
	super(remoteRef);
    }
    
    /**
     * Takes no arguments, so the reflective path passes null and the stream path writes nothing
     * before invoking.
     */
    public String getFaultReason() throws RemoteException {
	try {
	    if (useNewInvoke)
		return (String) ref.invoke(this, methodGetFaultReason, null, 418279539882364966L);
	    // Index 0 names the getFaultReason entry of operations alongside interfaceHash, so
	    // reordering that array without renumbering these calls changes which operation each call
	    // names.
	    RemoteCall remotecall = ref.newCall(this, operations, 0, interfaceHash);
	    ref.invoke(remotecall);
	    String s;
	    try {
		ObjectInput objectinput = remotecall.getInputStream();
		s = (String) objectinput.readObject();
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return", ioexception);
	    } catch (ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return", classnotfoundexception);
	    } finally {
		// Releasing the call in finally ensures it is done whether reading the reply succeeds or
		// throws.
		ref.done(remotecall);
	    }
	    return s;
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception", exception);
	}
    }
    
    /**
     * The single argument is sent as given; on the reflective path it is packed into a one-element
     * array.
     */
    public String getProperty(String string) throws PropertyNotFoundException, RemoteException {
	try {
	    if (useNewInvoke)
		return (String) ref.invoke(this, methodGetProperty, new Object[] {
					       string }, 77249282285080913L);
	    RemoteCall remotecall = ref.newCall(this, operations, 1, interfaceHash);
	    try {
		// The argument must be written before ref.invoke(remotecall) sends the call; an
		// IOException here becomes MarshalException, distinct from the UnmarshalException raised
		// while reading the reply.
		ObjectOutput objectoutput = remotecall.getOutputStream();
		objectoutput.writeObject(string);
	    } catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments", ioexception);
	    }
	    ref.invoke(remotecall);
	    String s;
	    try {
		ObjectInput objectinput = remotecall.getInputStream();
		s = (String) objectinput.readObject();
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return", ioexception);
	    } catch (ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return", classnotfoundexception);
	    } finally {
		ref.done(remotecall);
	    }
	    return s;
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (PropertyNotFoundException propertynotfoundexception) {
	    throw propertynotfoundexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception", exception);
	}
    }
    
    public String getState() throws RemoteException {
	try {
	    if (useNewInvoke)
		return (String) ref.invoke(this, methodGetState, null, 1410846469387459002L);
	    RemoteCall remotecall = ref.newCall(this, operations, 2, interfaceHash);
	    ref.invoke(remotecall);
	    String s;
	    try {
		ObjectInput objectinput = remotecall.getInputStream();
		s = (String) objectinput.readObject();
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return", ioexception);
	    } catch (ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return", classnotfoundexception);
	    } finally {
		ref.done(remotecall);
	    }
	    return s;
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception", exception);
	}
    }
    
    public String[] getValidNextStates() throws RemoteException {
	try {
	    if (useNewInvoke)
		return (String[]) ref.invoke(this, methodGetValidNextStates, null, 209265239409311098L);
	    RemoteCall remotecall = ref.newCall(this, operations, 3, interfaceHash);
	    ref.invoke(remotecall);
	    String[] strings;
	    try {
		ObjectInput objectinput = remotecall.getInputStream();
		// The reply is cast to String[]; a reply of another type raises ClassCastException, which
		// as a RuntimeException is rethrown unchanged.
		strings = (String[]) objectinput.readObject();
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return", ioexception);
	    } catch (ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return", classnotfoundexception);
	    } finally {
		ref.done(remotecall);
	    }
	    return strings;
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception", exception);
	}
    }
    
    public String moveToNewState(CCStateCommand ccstatecommand)
	throws InvalidNextStateException, RemoteException {
	try {
	    if (useNewInvoke)
		return (String) ref.invoke(this, methodMoveToNewState, new Object[] {
					       ccstatecommand }, 8455865012560269611L);
	    // Index 4 names moveToNewState in operations; the command is serialized by writeObject
	    // below, so a non-serializable command fails there and surfaces as MarshalException.
	    RemoteCall remotecall = ref.newCall(this, operations, 4, interfaceHash);
	    try {
		ObjectOutput objectoutput = remotecall.getOutputStream();
		objectoutput.writeObject(ccstatecommand);
	    } catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments", ioexception);
	    }
	    ref.invoke(remotecall);
	    String s;
	    try {
		ObjectInput objectinput = remotecall.getInputStream();
		s = (String) objectinput.readObject();
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return", ioexception);
	    } catch (ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return", classnotfoundexception);
	    } finally {
		ref.done(remotecall);
	    }
	    return s;
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (InvalidNextStateException invalidnextstateexception) {
	    throw invalidnextstateexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception", exception);
	}
    }
    
    /**
     * There is no return value, so neither path reads a reply, and the stream path releases the
     * call directly after invoking it.
     */
    public void ping() throws RemoteException {
	try {
	    if (useNewInvoke)
		ref.invoke(this, methodPing, null, 5866401369815527589L);
	    else {
		RemoteCall remotecall = ref.newCall(this, operations, 5, interfaceHash);
		ref.invoke(remotecall);
		ref.done(remotecall);
	    }
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception", exception);
	}
    }
    
    /**
     * Constant sent with every stream-path call together with the operation index, identifying the
     * interface whose operation is meant.
     */
    private static final long interfaceHash = -5779683499790907757L;
    
    /**
     * Initialized after the static block in textual order, but it is read only when a method runs,
     * so it is set by then; positions 0 to 5 match the indices used by the six methods.
     */
    private static final Operation[] operations = { new Operation("java.lang.String getFaultReason()"),
	new Operation("java.lang.String getProperty(java.lang.String)"),
	new Operation("java.lang.String getState()"), new Operation("java.lang.String getValidNextStates()[]"),
	new Operation(
		      "java.lang.String moveToNewState(com.jalmedex.capeconnect.console.server.CCStateCommand)"),
	new Operation("void ping()") };
    
}
