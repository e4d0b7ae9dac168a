/*
 * Server-side RMI skeleton that routes incoming calls to a LogServerControl. dispatch first
 * settles which of the six operations is meant, either from a per-method hash or from a method
 * number checked against the interface hash. It then reads any argument from the call's input
 * stream and releases that stream. After that it invokes the method on the target and writes the
 * result to the result stream. Exceptions thrown by the server methods leave dispatch unchanged,
 * and only marshalling failures are wrapped.
 */
package com.jalmedex.capeconnect.logging;

import com.jalmedex.capeconnect.console.server.CCStateCommand;

import java.io.IOException;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

public final class LogServerControl_Skel implements Skeleton
{
    /**
     * Array order defines the operation numbers used by the switch in dispatch: index 0 is
     * getFaultReason through index 5, ping, so reordering entries breaks the mapping.
     */
    private static final Operation operations[] = {
        new Operation("java.lang.String getFaultReason()"),
        new Operation("java.lang.String getProperty(java.lang.String)"),
        new Operation("java.lang.String getState()"),
        new Operation("java.lang.String getValidNextStates()[]"),
        new Operation("java.lang.String moveToNewState(com.jalmedex.capeconnect.console.server.CCStateCommand)"),
        new Operation("void ping()")
    };
    
    /**
     * Checked only when the caller supplies a non-negative method number, to reject calls made
     * against a different interface.
     */
    private static final long interfaceHash = -5779683499790907757L;
    
    public void dispatch(Remote obj, RemoteCall call, int opnum, long hash)
        throws Exception
    {
        // A negative opnum means the caller identified the method by hash; each known hash is
        // translated into the matching operation index.
        if (opnum < 0) {
            if (hash == 418279539882364966L) {
                opnum = 0;
            } else if (hash == 77249282285080913L) {
                opnum = 1;
            } else if (hash == 1410846469387459002L) {
                opnum = 2;
            } else if (hash == 209265239409311098L) {
                opnum = 3;
            } else if (hash == 8455865012560269611L) {
                opnum = 4;
            } else if (hash == 5866401369815527589L) {
                opnum = 5;
            } else {
                // Any hash outside the six known ones is refused before the target object is
                // touched.
                throw new UnmarshalException("invalid method hash");
            }
        } else {
            if (hash != interfaceHash)
                throw new SkeletonMismatchException("interface hash mismatch");
        }
        
        // The target must be a LogServerControl; any other Remote causes a ClassCastException
        // here.
        LogServerControl server = (LogServerControl) obj;
        switch (opnum) {
            case 0: // getFaultReason()
            {
                // No arguments to read, so the input stream is released before the server method
                // runs.
                call.releaseInputStream();
                String result = server.getFaultReason();
                try {
                    call.getResultStream(true).writeObject(result);
                }
                catch (IOException ex) {
                    throw new MarshalException("error marshalling return", ex);
                }
                break;
            }
            
            case 1: // getProperty(java.lang.String)
            {
                String arg1;
                try {
                    arg1 = (String) call.getInputStream().readObject();
                }
                catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                }
                catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                }
                finally {
                    // The input stream is released even when reading the argument fails.
                    call.releaseInputStream();
                }
                // An unknown property makes getProperty throw PropertyNotFoundException, which
                // propagates out of dispatch instead of being written as a result.
                String result = server.getProperty(arg1);
                try {
                    call.getResultStream(true).writeObject(result);
                }
                catch (IOException ex) {
                    throw new MarshalException("error marshalling return", ex);
                }
                break;
            }
            
            case 2: // getState()
            {
                call.releaseInputStream();
                String result = server.getState();
                try {
                    call.getResultStream(true).writeObject(result);
                }
                catch (IOException ex) {
                    throw new MarshalException("error marshalling return", ex);
                }
                break;
            }
            
            case 3: // getValidNextStates()
            {
                call.releaseInputStream();
                String[] result = server.getValidNextStates();
                try {
                    call.getResultStream(true).writeObject(result);
                }
                catch (IOException ex) {
                    throw new MarshalException("error marshalling return", ex);
                }
                break;
            }
            
            case 4: // moveToNewState(com.jalmedex.capeconnect.console.server.CCStateCommand)
            {
                CCStateCommand arg1;
                try {
                    arg1 = (CCStateCommand) call.getInputStream().readObject();
                }
                catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                }
                catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling arguments", ex);
                }
                finally {
                    call.releaseInputStream();
                }
                // LogServerControl.moveToNewState calls System.exit, so the process ends before
                // the result write below is reached.
                String result = server.moveToNewState(arg1);
                try {
                    call.getResultStream(true).writeObject(result);
                }
                catch (IOException ex) {
                    throw new MarshalException("error marshalling return", ex);
                }
                break;
            }
            
            case 5: // ping()
            {
                call.releaseInputStream();
                server.ping();
                try {
                    // Opening the result stream with nothing written reports a normal return for
                    // the void method.
                    call.getResultStream(true);
                }
                catch (IOException ex) {
                    throw new MarshalException("error marshalling return", ex);
                }
                break;
            }
            
            default:
                // Reached when a non-negative opnum is outside 0 to 5.
                throw new UnmarshalException("invalid method number");
        }
    }
    
    public Operation[] getOperations() {
        // Returns a copy so callers cannot change the shared static array.
        return (Operation[]) operations.clone();
    }
}
