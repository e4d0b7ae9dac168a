package com.jalmedex.capeconnect.logging;

import com.jalmedex.utils.ProductInfo;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Properties;

/**
 * Command line that support CCLog.
 * 
 */

public class CCLogServer {

	/**
	 * loads the CCLogServer configuration and starts the CCLogServer
	 */
	public static void main(String args[]) {

		try {

			System.out.println(ProductInfo.loadProductIdent()
					.getProductCopyrightString());

			new CCLogServer();

		} catch (Exception e) {						
			logger.fatal("starting CCLogServer", e);
			System.exit(-1);
		}
	}

	/**
	 * Sets up the CCLogServer. 
	 * Opens a ServerSocket on the configured port and starts a thread that
	 * accepts client connections.
	 */
	public CCLogServer() throws IOException {
		Properties _capeProperties;


		// load in the logger and server configuration
		_capeProperties = loadProperties();

		// set up the port
		int _port = Integer.parseInt(_capeProperties
				.getProperty(LOG_PORT));
		final ServerSocket serverSocket = new ServerSocket(_port);
		logger.info("Listening on port " + _port);		
		logEnabled = true;

		/**
		 * wait for connections from LogClients... for each connection, create a 
		 * SocketNode object to receive incoming logging events.
		 * If at any point we receive a IOException, stop accepting connections.
		 */
		Runnable _runnable = new Runnable() {
			public void run() {
				try {
					while (true) {
						final Socket socket = serverSocket.accept();
						logger.info("Connected to client at "+ socket.getInetAddress());						
						new Thread(new Runnable() {
							public void run() {
								new SocketNode(socket).run();
							}
						}).start();
					}
				} catch (IOException e) {                    
					logger.error("Server Socket Error - LogServer stopping", e);
				}
			}
		};

		new Thread(_runnable).start();
	}

	public void stopLogger() {
		logEnabled = false;
	}

	private static Properties loadProperties() throws IOException {

		// only support running cclog from cape connect
		String capehomedir = System.getProperty(CAPE_HOME, "../..");

		// set up the location of the property file
		Properties _properties = new Properties();
		File propertyFile = new File(capehomedir, PROPFILENAME);
		try {
			FileInputStream _in = new FileInputStream(propertyFile);
			try {
				_properties.load (_in);
			} finally {
				_in.close();
			}
			logger.debug ("Loaded properties file: " + propertyFile.toString());
			return _properties;
		} catch (IOException e) {                
			logger.error ("Reading " + propertyFile, e);
			throw e;
		}

	}

	/**
	 * Inner class that will run on a separate thread for
	 * each connected client. Will receive logging events 
	 * and route to cclog's dispatcher for disposal.
	 */
	private class SocketNode implements Runnable {
		Socket socket;
		ObjectInputStream ois;
		public SocketNode(Socket socket) {
			this.socket = socket;
			try {
				ois = new ObjectInputStream(socket.getInputStream()) {
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						if (!isPermittedClass(desc.getName())) {
							throw new InvalidClassException(desc.getName(), "Class not permitted in log stream");
						}
						return super.resolveClass(desc);
					}
				};
			} catch (Exception e) {
				logger.error("Could not open ObjectInputStream to " + socket, e);                
			}	    
		}

		public void run() {

			try {			
				while (logEnabled) {
					Object _loggingEvent = ois.readObject();
					reDispatch(_loggingEvent);
				}
			} catch (EOFException e) {				
				logger.info("Caught java.io.EOFException");				
			} catch (SocketException e) {				
				logger.info("Caught java.net.SocketException");				
			} catch (Exception e) {                
				logger.error("Unexpected exception", e); 				
			}

			logger.info("Closing connection");

			try {
				socket.shutdownInput();
				socket.close();
			} catch (Exception e) {
				logger.warning ("Could not close connection.", e);                
			}
		}
	}

	private static boolean isPermittedClass(String name) {
		return name.equals("org.apache.log4j.spi.LoggingEvent")
				|| name.equals("org.apache.log4j.spi.LocationInfo")
				|| name.equals("org.apache.log4j.spi.ThrowableInformation")
				|| name.equals("org.apache.log4j.Level")
				|| name.equals("org.apache.log4j.Priority")
				|| name.equals("[Ljava.lang.String;")
				|| name.startsWith("java.lang.")
				|| name.startsWith("java.util.");
	}

	/**
	 * Hands a log4j event received from a client to the appenders of the logger it was logged
	 * under, when that logger is enabled for the event's level here.
	 */
	private static void reDispatch(Object loggingEvent) {
		org.apache.log4j.spi.LoggingEvent event = (org.apache.log4j.spi.LoggingEvent) loggingEvent;
		org.apache.log4j.Logger remoteLogger = org.apache.log4j.Logger.getLogger(event.getLoggerName());
		if (event.getLevel().isGreaterOrEqual(remoteLogger.getEffectiveLevel())) {
			remoteLogger.callAppenders(event);
		}
	}

	private static final String LOG_PORT = "com.jalmedex.capeconnect.logserver.port";

	private static final String CAPE_HOME = "capeconnect.home";

	private static final String PROPFILENAME = "logserver" + File.separator + "conf" + File.separator + "logger.properties";
	
	private static final Logger logger = LogControl.getLogger(CCLogServer.class.getName());
	
	private boolean logEnabled = false;

}
