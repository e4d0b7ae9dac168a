/*
 * Pooled worker that takes a socket handed over by its pool, reads requests from it through a
 * transport supplied by a subclass, and passes each request to a message handler obtained from a
 * process chain. Any non-null reply is written back on the same socket. The loop continues for as
 * long as the transport reports keep-alive. The constructor resolves the handler for its type
 * once. The chain manager is built by reflection on first use and held in a static field shared by
 * every instance. process() closes the socket when it finishes, whatever happened.
 */
package com.jalmedex.processor.socket;

import com.jalmedex.capeconnect.api.call.ProcessChainManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.api.message.CCMessage;
import com.jalmedex.capeconnect.api.message.CCMessageHandler;
import com.jalmedex.capeconnect.api.message.transport.CCTransport;
import com.jalmedex.capeconnect.ccmessage.CCMessageImpl;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.processor.pool.ThreadedPooledProcessor;

import java.io.IOException;
import java.net.Socket;

/**
 * Process a Message received over a Socket
 */

public abstract class SocketProcessor extends ThreadedPooledProcessor {
  private static String MODULE =  "capeconnect.msg-receiver.SocketProcessor";
  private static final DebugFlag DEBUG  = DebugControl.getDebugFlag(MODULE);

  /**
   * A flag separate from DEBUG, keyed on MODULE plus "/timers", so per-connection timing can be
   * switched on by itself.
   */
  private static final DebugFlag TIMERS = DebugControl.getDebugFlag(MODULE + "/timers");

  protected final Logger logger = LogControl.getLogger(MODULE);
  private static final String PROCESS_CHAIN_CLASSNAME = "com.jalmedex.capeconnect.server.ServerProcessChain";
	/**
	 * Shared by all processors and created lazily by getChainManager, so the chain class is
	 * instantiated once per class loader.
	 */
	private static ProcessChainManager chainManager;
	private CCMessageHandler handler;

    /**
     * A processor cannot be built without a handler: any CCException from the chain becomes an
     * IllegalArgumentException, so handler is never left unset.
     */
    public SocketProcessor(String type) {
        try {
            handler=getChainManager().getProcessChain(type, null);
        }catch (CCException e) {
            throw new IllegalArgumentException("failed to get handler from chain for type = " + type + ":" + e);
        }
    }






    /**
     * The first call creates the chain through its no-argument constructor, and later calls return
     * that same object. A missing class, a wrong type or a failing constructor is reported as
     * IllegalArgumentException.
     */
    protected synchronized ProcessChainManager getChainManager() {
		if(chainManager == null) {
			try {
				chainManager = (ProcessChainManager) Class.forName(PROCESS_CHAIN_CLASSNAME).newInstance();
			}catch(Exception e) {
				throw new IllegalArgumentException("failed to get handler chain:" + e);
			}
		}
		return chainManager;
	}

	/**
	 * Defines the wire format; it is called once per read and once per reply.
	 */
	public abstract CCTransport getTransport();

	/**
	 Services the client socket taken from the pool request and closes it afterwards.
	 */
	public void process() {
		Socket client = null;
		try {
			long startTime = 0;
			if(TIMERS.isActive())  {
				startTime = System.currentTimeMillis();
			}
			// The pool posts accepted Socket objects, so the request is cast back to Socket.
			client = (Socket)getProcessorRequest();

			if (DEBUG.isActive()) {
				logger.debug("Processor " + Thread.currentThread().getName() + " received request");
			}
			try {

				// Errors here are logged and swallowed, so the timing log and the close in the
				// finally block still run.
				serviceClient(client, 0);

			}
			catch(Exception e) {
				logger.error("during processClient", e);
			}
			if(TIMERS.isActive()) {
				long end = System.currentTimeMillis();
				// The elapsed time covers every request served on this connection, including all
				// keep-alive rounds, not just one message.
				long elapsed = end - startTime;
				logger.debug("[" + Thread.currentThread().getName() + "] " +
							 "transaction time = " + elapsed + "msec (start=" + startTime + ",end=" + end + ")");
			}
		}
		finally {
			if (DEBUG.isActive()) {
				logger.debug("Cleaning up connection to " + client);
			}
			try {
				// The socket is closed on every exit path: after the last keep-alive round, after
				// an exception, or after a normal return.
				client.close();
			}
			catch(Exception ee) {
				logger.error("SocketProcessor.process: Exception raised closing Client socket " + ee, ee);
			}
		}
	}

	private void serviceClient(Socket client, int attempt) throws IOException,CCException {
		boolean keepAlive = false;
	    do {
			CCMessage request = new CCMessageImpl();
		   	try {
                // When the read throws, keepAlive still holds the previous round's value. So a
                // failed read on a kept-alive connection ends the loop quietly, while a failure on
                // the first read is rethrown to process().
                keepAlive = getTransport().readRequest(client, request);
            } catch ( IOException anIOException ) {
                //just more in case the kept-alive IOException has tripped to here.
                if ( keepAlive ) {
                    if (DEBUG.isActive()) {
                        logger.debug("Processor " + Thread.currentThread().getName() + " kept-alive socket IOException " + anIOException.getMessage());
                    }
                    return;
                } else {
                    throw anIOException;
                }
            }

            if (keepAlive) {
                //just in case.
                int soTimeoutMillis = client.getSoTimeout();
                // A zero timeout means a read blocks forever, which could tie up a pool thread on
                // an idle kept-alive connection. For example, a pool configured with timeout 0
                // gets 30000 ms here after the first keep-alive request.
                if ( soTimeoutMillis == 0 ) {
                    //soTimeout is zero i.e. wait forever
                    //force the SO_TIMEOUT here to be 30 sec
                    client.setSoTimeout(30 * 1000);
                    logger.warning("Processor " + Thread.currentThread().getName() + " Socket timeout forcibly set to " + client.getSoTimeout());
                }
            }


            if(DEBUG.isActive()) {
	   				logger.debug("Processor " + Thread.currentThread().getName() + " processing request:\n" + request);
			}


			// A null result sends nothing, but the loop still continues if keep-alive was
			// reported.
			CCMessage result = handler.processRequest(request);
			if(result != null) {
				getTransport().sendResponse(result, request, client);
				if(DEBUG.isActive()) {
	 				logger.debug("Sent reply: " + result +"\n");

				}
			}
        } while ( keepAlive );
    }
}
