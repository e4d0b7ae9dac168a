package com.jalmedex.processor.socket;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.processor.pool.ThreadedProcessorPool;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class SocketProcessorPool extends ThreadedProcessorPool implements Runnable {

	protected final Logger logger = LogControl.getLogger(SocketProcessorPool.class.getName());

	private ServerSocket socket;

    private int socketLinger=-1;
    private int soTimeout=0;

    private boolean linger=false;

	private volatile boolean running = true;

	private Thread thread;

	private SocketProcessorPool(Class processorClass, int capacity) {
		super(processorClass, capacity);
		setUnavailableAction(1);
	}

	/**
	 * Constructor for SocketProcessorPool.
	 */
	public SocketProcessorPool(Class processorClass, int port, int capacity) throws IOException {
		this(processorClass, capacity);
		socket = new ServerSocket(port);
		thread = new Thread(this);
		thread.start();
	}

    public void setSocketLinger(int time) {
        linger = time  > -1;
        socketLinger = linger ? time : 0;
    }

    /**
     * Set the socketTimeout for all sockets accepted by this SocketProcessorPool.
     * If 0 is specified, then the SO_TIMEOUT is disabled for the socket.
     * Default value if this is negative is 0.
     */
    public void setSocketTimeout(int aTimeOut) {

        soTimeout = (aTimeOut >= 0) ? aTimeOut : 0;
    }

    public Thread getListenerThread() {
		return thread;
	}

	/*
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		if(logger.isDebugEnabled())logger.debug("SocketProcessorPool: listening on socket " + socket);
		while(running) {
			try {
				Socket client = socket.accept();
				if(logger.isDebugEnabled())logger.debug("Got Socket connection");
                client.setSoLinger(linger, socketLinger);
                client.setSoTimeout(soTimeout);
				postProcessorRequest(client);
			}
			catch(Throwable e) {
				// stop() closes the socket, which ends a pending accept with an exception.
				if(running)logger.error("accepting socket connections", e);
			}
		}
		try {
			if(logger.isDebugEnabled())logger.debug("SocketProcessorPool: about to close server socket");
			socket.close();
		}
		catch(IOException e) {
			logger.error("closing server socket", e);
		}
	}

	public void stop() {
		running = false;
		if(logger.isDebugEnabled())
		    logger.debug("SocketProcessorPool: stop called " + socket);
		try {
			socket.close();
		}
		catch(IOException e) {
			logger.error("closing server socket", e);
		}
		// The port is free only once the listener has left accept.
		try {
			thread.join();
		}
		catch(InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

}
