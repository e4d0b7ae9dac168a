package com.jalmedex.capeconnect.transport.file.client;

import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.transport.ClientTransport;
import com.jalmedex.capeconnect.transport.Endpoint;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.file.FileDropConfig;
import com.jalmedex.capeconnect.transport.file.FileDropConfigReader;
import com.jalmedex.capeconnect.transport.file.FileDropConfigWriter;
import com.jalmedex.capeconnect.transport.file.FileDropEndpoint;
import com.jalmedex.capeconnect.transport.file.common.FileNameConstructor;
import com.jalmedex.capeconnect.transport.file.common.NonSOAPContentWriter;
import com.jalmedex.capeconnect.transport.file.common.SOAPContentWriter;
import com.jalmedex.capeconnect.transport.io.MessageWriter;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 *
 * A ClientTransport that sends the output of the message to
 * disk.
 */
public class FileDropTransport implements ClientTransport {
	/**
	 * The Class used for resources and logging is looked up once by name and cached in
	 * transportClass. Whichever static initializer runs first fills it.
	 */
	private static final I18NHelper resources =
		I18NHelper.getInstance(FileDropTransport.transportClass == null ? (FileDropTransport.transportClass =
			loadClass(
				"com.jalmedex.capeconnect.transport.file.client.FileDropTransport"))
	: FileDropTransport.transportClass);
	private static final Logger logger =
		LogControl.getLogger(FileDropTransport.transportClass == null ? (FileDropTransport.transportClass =
			loadClass(
				"com.jalmedex.capeconnect.transport.file.client.FileDropTransport"))
	: FileDropTransport.transportClass);
	private static Map defaultConfigData;
	private FileDropConfigReader configReader = new FileDropConfigReader();
	private FileDropConfigWriter configWriter = new FileDropConfigWriter();
	private FileDropConfig config;
	private static final String EMPTY_EXTRA_PATH_INFO = "";

	/**
	 * Sets the configuration data from the given Map and stores this
	 * configuration in a FileDropConfig.
	 * 
	 * @param configData the Map containing the configuration.
	 */
	public synchronized void setConfigData(Map configData) {
		// A fresh config is built on every call, so nothing from a previous config carries over.
		config = new FileDropConfig();
		configReader.readFrom(configData, config);
	}

	/**
	 * Returns a Map containing the configuration data specific to this
	 * transport.
	 * 
	 * @return Map the internal configuration data.
	 */
	public Map getConfigData() {
		// A new map is filled on each call. The config is read through the synchronized getter.
		Map configMap = new HashMap();
		configWriter.writeInto(configMap, this.getFileDropConfig());
		return configMap;
	}

	/**
	 * Set the {@link FileDropConfig} for this instance of {@link FileDropTransport}.
	 * Use this method if you don't want to bother with setting configuration data as
	 * a Map.
	 * 
	 * @param config FileDropConfig for the {@link FileDropTransport}
	 */
	public synchronized void setFileDropConfig(FileDropConfig config) {
		this.config = config;
	}

	/**
	 * Get the {@link FileDropConfig} for this instance of {@link FileDropTransport}.
	 * 
	 * @return The FileDropConfig used by the {@link FileDropTransport}
	 */
	public synchronized FileDropConfig getFileDropConfig() {
		// Built lazily from the class-wide defaults when neither setter has been called. Later
		// calls return the same instance.
		if (this.config == null) {
			this.config = new FileDropConfig();
			this.configReader.readFrom(defaultConfigData, this.config);
		}
		return this.config;
	}

	/**
	 * Not implemented by this class. This operation is not supported by
	 * FileDropTransport. Will throw an UnsupportedOperationException if called.
	 *
	 * @throws TransportException
	 */
	public CCMessage sendAndReceive(Endpoint targetEndpoint, CCMessage message)
		throws TransportException {

		throw new UnsupportedOperationException(
			resources.msg(
				"FileDropTransport.error.unsupported_operation",
				"sendAndReceive()"));
	}

	/**
	 * Sends a message to the output location.
	 *
	 * @param targetEndpoint the location to write the file to
	 * @see ClientTransport#send
	 * @throws TransportException for errors during output
	 */
	public void send(Endpoint targetEndpoint, CCMessage message)
		throws TransportException {

		// Any other Endpoint type fails here with a ClassCastException.
		FileDropEndpoint endpoint = (FileDropEndpoint) targetEndpoint;
		URL destination = null;
		try {
			destination = endpoint.getUrl();
		} catch (MalformedURLException malfUrlExc) {
			throw new TransportException(
				resources.msg(
					"FileDropTransport.error.bad_endpoint",
					endpoint.getUri(),
					malfUrlExc.getLocalizedMessage()),
				malfUrlExc);
		}
		MessageWriter writer = getMessageWriter(destination, message);
		writer.writeFrom(message);
	}
	
	public void dispose() {
	}

	/**
	 * Inspects the given <code>destination</code> URL, the given
	 * <code>message</code> and the current values of
	 * <code>fileContentSOAP</code> and <code>outputFilePattern</code>
	 * to determine the correct MessageWriter to use.
	 */
	private MessageWriter getMessageWriter(URL destination, CCMessage message) {
		// EMPTY_EXTRA_PATH_INFO is passed as the input file name, so ${INFILE} in the pattern
		// becomes empty: "${UUID}.${INFILE}" turns into "${UUID}.". Only the path of the
		// destination URL is used.
		FileNameConstructor nameConstructor = new FileNameConstructor(
			EMPTY_EXTRA_PATH_INFO, 
			new File(destination.getPath()), 
			this.getFileDropConfig().getOutputFilePattern(), 
			new File(this.getFileDropConfig().getFailedDirectory()));
		// When the content is not SOAP, a message without attachments is refused by the non-SOAP
		// writer with a TransportException.
		MessageWriter writer = null;
		if (this.getFileDropConfig().isFileContentSOAP()) {
			writer = new SOAPContentWriter(nameConstructor, EMPTY_EXTRA_PATH_INFO, 
					this.getFileDropConfig().getCharacterEncoding());
		} else {
			writer = new NonSOAPContentWriter(nameConstructor,
				EMPTY_EXTRA_PATH_INFO,
				this.getFileDropConfig().getCharacterEncoding());
		}
		return writer;
	}

	/**
	 * Initialise the default configuration data for this class.
	 */
	static {
		// Starts as the empty map so that a missing properties resource or a failed load leaves
		// empty defaults instead of null.
		defaultConfigData = Collections.EMPTY_MAP;
		InputStream istream = null;
		try {
			// The resource name is relative, so it is looked up beside this class in its package.
			istream =
				(FileDropTransport.transportClass == null
					? (FileDropTransport.transportClass = loadClass("com.jalmedex.capeconnect.transport.file.client.FileDropTransport"))
					: FileDropTransport.transportClass)
					.getResourceAsStream(
					"FileDropTransport.properties");

			if (istream != null) {
				Properties properties = new Properties();
				properties.load(istream);
				defaultConfigData = properties;
			}

		} catch (Exception exc) {
			// Load failures are only logged, so class initialization does not fail on a bad
			// defaults resource.
			logger.error(
				resources.msg("FileDropTransport.error.init.default", exc.getMessage()),
				exc);
		} finally {
			if (istream != null) {
				try {
					istream.close();
				} catch (IOException ioExc) {
					// Nothing to do if it cannot be closed
				}
			}
		}
	}
	/**
	 * Must stay without an initializer. One here would run after the earlier static initializers
	 * and overwrite the value they cached.
	 */
	static Class transportClass;
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
