/*
 * Sets up a file-drop listener and turns it on or off. init reads the properties into a config,
 * requires a non-empty input directory, creates that directory if it is absent, builds the
 * endpoint from the directory's URL and creates the implementation that does the watching. start
 * and stop pass through to that implementation, guarded by the started flag, so init must run
 * first.
 */
package com.jalmedex.capeconnect.transport.file.server;

import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.TransportHandler;
import com.jalmedex.capeconnect.transport.TransportListener;
import com.jalmedex.capeconnect.transport.file.FileDropConfig;
import com.jalmedex.capeconnect.transport.file.FileDropConfigReader;
import com.jalmedex.capeconnect.transport.file.FileDropEndpoint;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.util.Map;

/** 
 * Top class for file drop transport listener.
 * <p>Creates and manages the listener implementation.</p>
 */
public class FileDropTransportListener implements TransportListener
{
	private static final I18NHelper resources = I18NHelper.getInstance(FileDropTransportListener.class);

	private String name;
	private static final String RESOURCE_PREFIX = "FileDropTransportListener.";
	private FileDropEndpoint endpoint;

	/**
	 * Volatile so that isStarted called from another thread sees the latest start or stop.
	 */
	private volatile boolean started = false;
	private FileDropTransportListenerImpl listenerImpl;

	public void init(String name, TransportHandler handler,
		Map properties, ClassLoader classLoader)
		throws TransportException
	{
		this.name = name;

		// Configure and verify configuration.
		FileDropConfig configObj = new FileDropConfig();
		FileDropConfigReader configReader = new FileDropConfigReader();
		configReader.readFrom(properties, configObj);
		// Checked before any directory work, so a missing setting fails without touching the file
		// system.
		if (StringUtils.isNullOrEmpty(configObj.getInputDirectory(), false))
		{
			throw new TransportException(resources.msg(
				"FileDropTransportListener.error.missing.endpoint" ) );
		}

		File fileEndpoint = new File(configObj.getInputDirectory());
		// mkdirs is tried only when the path does not exist; a false result from it aborts init.
		if  (!fileEndpoint.exists() && !fileEndpoint.mkdirs())
		{
			throw new TransportException(resources.msg(
				"FileDropTransportListener.error.nonexistent.endpoint",
				fileEndpoint.getAbsolutePath() ) );
		}
		try
		{
			this.endpoint = new FileDropEndpoint(fileEndpoint.toURL().toExternalForm());
		}
		catch (MalformedURLException malfUrlExc)
		{
			throw new TransportException(resources.msg(
				"FileDropTransportListener.error.invalid.endpoint",
				fileEndpoint.getAbsolutePath(),
				malfUrlExc.getLocalizedMessage() )
				,malfUrlExc
				);
		}

		this.listenerImpl = new FileDropTransportListenerImpl(
			configObj, handler
			, classLoader
			);
	}

	public String getName() { return this.name; }

	public String getType() { return "file-drop"; }

	public boolean isStarted() { return (this.started); }

	public void start()
		throws TransportException
	{
		if (!this.started)
		{
			this.listenerImpl.start();
			// Set only after the implementation starts without throwing, so a failed start leaves
			// the flag false and start can be retried.
			this.started = true;
		}
	}

	public void stop()
		throws TransportException
	{
		if (this.started)
		{
			this.listenerImpl.stop();
			// Likewise cleared only once the implementation has stopped without throwing.
			this.started = false;
		}
	}

	public String getEndpoint(String appName) {
		// Before init the endpoint is null and "" is returned; otherwise the app name is appended
		// directly to the URI, with no separator added here.
		return (this.endpoint == null) ? "" :
			(this.endpoint.getUri() + appName);
	}
}
