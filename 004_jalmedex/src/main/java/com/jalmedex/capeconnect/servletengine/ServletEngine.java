package com.jalmedex.capeconnect.servletengine;

import com.jalmedex.capeconnect.module.Module;
import com.jalmedex.capeconnect.module.ModuleRegistry;
import com.jalmedex.capeconnect.transport.http.jetty.HttpListenerConfig;
import com.jalmedex.capeconnect.transport.http.jetty.HttpsListenerConfig;
import com.jalmedex.capeconnect.transport.http.jetty.JettyUtils;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.FileUtils;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.JarResource;
import com.jalmedex.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.ArrayList;

import org.mortbay.http.HttpContext;
import org.mortbay.http.JsseListener;
import org.mortbay.http.NCSARequestLog;
import org.mortbay.http.SocketListener;
import org.mortbay.http.handler.SecurityHandler;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.servlet.HashSessionManager;
import org.mortbay.jetty.servlet.SessionManager;
import org.mortbay.jetty.servlet.WebApplicationContext;
import org.mortbay.jetty.servlet.WebApplicationHandler;

/**
 *  The implementation of the CapeConnect ServletEngine component.
 *
 */
public class ServletEngine implements Module
{

	/**
	 *  The logger for ServletEngine.
	 */
	private Logger logger;

	/**
	 * The buffer size used for file reading/writing operations.
	 */
	private static final int BUFFER_SIZE = 4096;

	/**
	 * Configuration data for the jetty HttpServer
	 */
	private ServletEngineParams config;
	private Server server;
	/** 
	 * Directory where the web apps are stored.
	 */
	private File webappsDir;
	/** 
	 * Temporary directory used to store unpacked web application files
	 */
	private File tmpwebappsDir;
	private String name;

	/**
	 * Endpoints for the HTTP and HTTPS transports. 
	 */
	private String[] endpoint = new String[2];

	/**
	 * web-defaults.xml file to use for all web applications.
	 */
	private String webappDefaults;

	/**
	 * The session manager used for all web applications.
	 */
	private SessionManager sessionMgr;

	// I18N Initialization
	private static final I18NHelper resources = I18NHelper.getInstance(ServletEngine.class);

	/**
	 * Creates new instance of <code>ServletEngine</code>.
	 * 
	 * @param aName unique name of the component
	 */
	public ServletEngine(String aName)
	{
		name = aName;
		logger = LogControl.getLogger(aName);
	}

	/**
	 * get unique name of this component, as configured
	 * 
	 * @return name the unique name of the component
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Start this HttpServer. 
	 *
	 * @param aRegistry the <code>ModuleRegistry</code> from which this component
	 *                  may resolve references to other components.
	 * @param theModuleParms the <code>ServletEngineParams</code> containing configuration
	 *                  parameters for this component.
	 *
	 * @throws ServletEngineException on failure to start the HttpServer
	 */
	public synchronized void start(ModuleRegistry aRegistry, Object theModuleParms) throws ServletEngineException
	{
		// Replaces any previous configuration; isContextProtected reads it, so start must run
		// before contexts are checked.
		config = (ServletEngineParams)theModuleParms;

		try
		{
			String _homeDir = aRegistry.getHomeDir() + File.separator;

			// setup webapps directory
			String _reqlog = _homeDir + config.getWebappsDir();
			webappsDir = new File(_reqlog);

			server = new Server();

			// setup request logging
			String _reqLogFile = new File(_homeDir + config.getRequestLogFile()).getCanonicalPath();
			server.setRequestLog(new NCSARequestLog(_reqLogFile));

			server.addRealm(new JAASUserRealm(config.getRealmName()));

			// setup webapps temp directory
			tmpwebappsDir = new File(aRegistry.getTempDir(), config.getWebappsDir());
			// A directory left from an earlier run is emptied so stale unpacked WARs are not
			// redeployed; only a newly made one is marked deleteOnExit.
			if (tmpwebappsDir.exists())
			{
				FileUtils.cleanDirectory(tmpwebappsDir, true, false);
			}
			else
			{
				tmpwebappsDir.mkdirs();
				tmpwebappsDir.deleteOnExit();
			}

			// Get the default web-defaults.xml file
			webappDefaults = new File(aRegistry.getHomeDir(), config.getWebappDefaults()).getAbsolutePath();

			// Create session manager to be used by all web applications
			sessionMgr = new HashSessionManager(new SecureRandom());

			// setup root http socket listener
			HttpListenerConfig _httpCfg = config.getHttpListenerConfig();
			// A listener is set up only when configured; otherwise endpoint[0] stays null. Index 1
			// is HTTPS.
			if (_httpCfg != null)
			{
				SocketListener _listener = JettyUtils.createSocketListener(config.getHttpListenerConfig());
				server.addListener(_listener);
				endpoint[0] = "http://" + (InetAddress.getLocalHost()).getHostName() + ":" + _httpCfg.getPort() + "/";
				logger.info(resources.msg("servletengine.info.listener", "http", String.valueOf(_httpCfg.getPort())));
			}

			// setup root https socket listener
			HttpsListenerConfig _httpsCfg = config.getHttpsListenerConfig();
			if (_httpsCfg != null)
			{
				JsseListener _listener = JettyUtils.createJsseListener(config.getHttpsListenerConfig());

				server.addListener(_listener);
				endpoint[1] = "https://" + (InetAddress.getLocalHost()).getHostName() + ":" + _httpsCfg.getPort() + "/";
				logger.info(resources.msg("servletengine.info.listener", "https", String.valueOf(_httpsCfg.getPort())));
			}

			logger.info(resources.msg("servletengine.info.loading", webappsDir));

			// load in all of the applications, both WAR files and unpacked directories
			File[] _webapps = webappsDir.listFiles();
			if (_webapps == null)
				_webapps = new File[0];
			for (int i = 0; i < _webapps.length; i++)
			{
				try
				{
					String _name = _webapps[i].getName();
					// Examples: a directory "Root" or "root" maps to the empty context, a
					// directory "docs" to "docs", and "shop.war" to "shop".
					String _contextName = "";

					// a directory named 'root' is deployed at the empty context.
					if (_webapps[i].isDirectory())
					{
						if (!"root".equals(_name.toLowerCase()))
							_contextName = _name;
					}
					else if (_name.lastIndexOf(".war") > 0)
					{
						// the context name is the WAR name without its extension
						int _dot = _name.lastIndexOf(".");
						_contextName = _name.substring(0, _dot);
					}
					else
					{
						continue;
					}

					// Added unstarted, since server.start() below starts all contexts. A failure
					// here is logged and the loop continues with the next entry.
					addWebApplication(_contextName, _webapps[i], false);
				}
				catch (Exception e)
				{
					logger.warning(resources.msg("servletengine.error.start", e.getMessage()), e);
				}
			}

			server.start();
			logger.info(resources.msg("servletengine.started"));
		}
		catch (Exception e)
		{
			logger.warning(resources.msg("servletengine.error.start", e.getMessage()), e);
			throw new ServletEngineException(resources.msg("servletengine.error.start", e.getMessage()), e);
		}
	}

	/**
	 * Stop the HttpServer. 
	 *
	 * @throws ServletEngineException if an error occurs stopping the HttpServer.
	 */
	public synchronized void stop() throws ServletEngineException
	{
		try
		{
			// Requires a prior successful start; otherwise server is null and the failure is
			// wrapped in a ServletEngineException.
			server.stop();
			server.destroy();
			server = null;

			// clean-up temporary webapps and session manager
			FileUtils.cleanDirectory(tmpwebappsDir, true, false);
			sessionMgr = null;
			webappDefaults = null;

			logger.info(resources.msg("servletengine.stopped"));
		}
		catch (Exception e)
		{
			throw new ServletEngineException(resources.msg("servletengine.error.stop", e.getMessage()), e);
		}
	}

	/**
	 * Return the endpoint URL for this server
	 * <code>ServletEngine</code> implementation
	 *
	 * @return the URL.
	 */
	public String[] getBaseEndpoints()
	{
		// The internal array is returned, not a copy; an entry is null when that listener is not
		// configured.
		return endpoint;
	}

	/**
	 *  Dynamically add a Web Application to the HttpServer.
	 *
	 *  @param context context of the web application.
	 *
	 *  @param warFile either a zip file or an exploded directory structure
	 *  of a web application.
	 *
	 *  @throws ServletEngineException if the web application could not be
	 *  deployed.
	 */
	public void addWebApplication(String context, File warFile) throws ServletEngineException
	{
		// Public deployments need a non-empty context, so only start deploys at the root context.
		if (StringUtils.isNullOrEmpty(context, true))
			throw new ServletEngineException(resources.msg("servletengine.error.context"));

		// if web-app cannot be over-ridden
		if (isContextProtected(context))
			throw new ServletEngineException(resources.msg("servletengine.error.protected", context));

		// Deployed with start=true because the server is already running.
		addWebApplication(context, warFile, true);
	}

	/**
	 *  Gets a list of the names of known context paths
	 * 
	 *  @return String[] 
	 */
	public String[] getContextList()
	{
		// Requires a started server; otherwise server is null.
		HttpContext[] _contexts = server.getContexts();
		ArrayList _list = new ArrayList();
		for (int i = 0; i < _contexts.length; i++)
		{
			HttpContext _context = _contexts[i];
			String _contextPath = _context.getContextPath();

			_list.add(_contextPath);
		}

		return (String[])_list.toArray(new String[_list.size()]);
	}

	/**
	  * Remove a Web Application from the HttpServer.
	  *
	  * @param context context of the web application.
	  *
	  * @throws ServletEngineException if the web-application at the
	  * specified context could not be undeployed, or the context is
	  * protected and may not be undeployed.  If the context does not
	  * exist, then a <code>false</code> is returned rather than an
	  * exception.
	  *
	  * @return boolean <code>true</code> if the context has been undeployed,
	  * <code>false</code> if no web-application could be undeployed or the
	  * context does not exist
	  */
	public boolean removeWebApplication(String context) throws ServletEngineException
	{
		if (StringUtils.isNullOrEmpty(context, true))
			throw new ServletEngineException(resources.msg("servletengine.error.context"));

		// if web-app cannot be over-ridden
		if (isContextProtected(context))
			throw new ServletEngineException(resources.msg("servletengine.error.protected", context));
		try
		{
			// The server's context paths start with "/", as addWebApplication deploys them; a plain
			// name such as "shop" is matched as "/shop".
			WebApplicationContext _context = getHttpContext(context.startsWith("/") ? context : "/" + context);

			if (_context == null)
				return false;

			_context.stop(true);
			_context.destroy();

			// delete tmp copy and webapp sources
			File _tmpFile = new File(tmpwebappsDir, context + ".war");
			_tmpFile.delete();
			File _warFile = new File(webappsDir, context + ".war");
			boolean _deleted = !_warFile.exists() || _warFile.delete();
			if (!_deleted)
				throw new ServletEngineException(resources.msg("servletengine.error.webapp.delete", _warFile.getName()));

			logger.info(resources.msg("servletengine.info.webapp.remove", context));

			return true;
		}
		catch (ServletEngineException e)
		{
			// pass through
			throw e;
		}
		catch (Exception e)
		{
			throw new ServletEngineException(resources.msg("servletengine.error.webapp.remove", context, e.getMessage()), e);
		}
	}

	/**
	 *  Returns the base directory containing the web applications 
	 *
	 * @return the directory.
	 */
	public String getWebappsDir()
	{
		return webappsDir.getAbsolutePath();
	}

	/**
	 *  Checks to see whether the context is protected or not.  Protected web-
	 * apps may not be over-written.
	 * 
	 * @param context the context path to test.
	 * @return <code>true</code> is the context is protected, and <code>
	 *  false</code> if it is not.
	 */
	public boolean isContextProtected(String context)
	{
		// The protected list must be non-null. Before comparing, "/" is treated as "root" and one
		// leading slash is removed, so "/admin" matches an entry "admin".
		String[] _protected = config.getProtectedWebApps();
		for (int i = 0; i < _protected.length; i++)
		{
			if (context.equals("/"))
			{
				context = "root";
			}
			else if (context.indexOf("/") == 0)
			{
				context = context.substring(1);
			}
			if (context.equals(_protected[i]))
				return true;
		}

		return false;
	}

	/**
	 *  Helper method to return a Jetty WebApplicationContext for the
	 *  specified context.
	 */
	private WebApplicationContext getHttpContext(String context)
	{
		// The cast below is reached only for paths the server reports, and null is returned for
		// any other path.
		String[] _contexts = getContextList();
		boolean _exists = false;
		for (int i = 0; i < _contexts.length; i++) {
			String _context = _contexts[i];
			if (_context.equals(context))
			{
				_exists = true;
				break;
			}
		}

		if (_exists)
			return (WebApplicationContext)server.getContext(context);
		else
			return null;
	}

	/**
	 *  Dynamically add a Web Application to the HttpServer. 
	 *
	 *  @param context context of the web application.
	 *  @param webApp the WAR file or unpacked directory of the web application.
	 *  @param start whether to start the web application after adding it.
	 * 
	 *  @throws ServletEngineException if the web application could not be
	 *  deployed.
	 */
	private void addWebApplication(String context, File webApp, boolean start) throws ServletEngineException
	{
		try
		{
			File _webappFile = webApp;
			File _tempDir = null;

			// is there an existing webapp at this context?  if so, replace.
			WebApplicationContext _context = getHttpContext("/" + context);
			if (_context != null)
			{
				_context.stop(true);
				_context.destroy();
			}

			// is war
			if (!webApp.isDirectory() && webApp.getName().indexOf(".war") > 0)
			{
				// if the source WAR is not the expanded webapps location, copy over
				File _warFile = new File(webappsDir, webApp.getName());
				if (!_warFile.getAbsolutePath().equals(webApp.getAbsolutePath()))
				{
					FileUtils.copyFile(webApp, _warFile);
				}

				// create a temporary copy and deploy that
				File _tmpwarFile = FileUtils.makeTempCopy(_warFile, tmpwebappsDir);

				_webappFile = unpackWAR(_tmpwarFile, true);

				// set the temp directory
				_tempDir = _webappFile;
			}
			else
			{
				// set the temp directory in WEB-INF so classloader can see it
				_tempDir = new File(webApp, "WEB-INF/__tmp");
				if (!_tempDir.exists())
					_tempDir.mkdirs();
				_tempDir.deleteOnExit();
			}

			// Create the Context
			String _contextPath = "/" + context + "/*";

			_context = server.addWebApplication(_contextPath, _webappFile.getAbsolutePath());

			if (_context != null)
			{
				// Every context gets the shared defaults descriptor, a SecurityHandler and the
				// shared session manager.
				_context.setDefaultsDescriptor(webappDefaults);
				_context.setTempDirectory(_tempDir);

				_context.addHandler(new SecurityHandler());

				// Set the session manager to use for all web applications
				WebApplicationHandler _handler = (WebApplicationHandler)_context.getHandler(WebApplicationHandler.class);
				if (_handler != null)
					_handler.setSessionManager(sessionMgr);
			}

			// Start the web-application
			if (start)
			{
				// Here start is true only for public deployments, which also pass through the null
				// check above.
				_context.start();
				logger.info(resources.msg("servletengine.info.webapp.load", webApp, _contextPath));
			}
		}
		catch (Exception e)
		{
			throw new ServletEngineException(resources.msg("servletengine.error.webapp.load", webApp, e.getMessage()), e);
		}
	}

	/**
	 *  Unpacks the web-app 
	 * 
	 * @param warFile file of the WAR to be unpacked. 
	 * 
	 * @param remove whether to remove the file after unpacking. 
	 * 
	 * @return the File representing the directory of the unpacked files.
	 * @throws IOException if the wars could not be unpacked.
	 */
	private File unpackWAR(File warFile, boolean remove) throws IOException 
	{
		String _tmpWarName = warFile.getName();

		// create directory of the same name
		File _unpackDir = new File(tmpwebappsDir, _tmpWarName.substring(0, _tmpWarName.lastIndexOf(".")));
		_unpackDir.mkdirs();

		// Unpack the war file into the dir
		JarResource _resource = new JarResource(warFile.toURL());
		try
		{
			_resource.unpackToDir(_unpackDir, BUFFER_SIZE);
		}
		finally
		{
			_resource.dispose();
		}

		// remove war
		if (remove)
			warFile.delete();

		return _unpackDir;
	}
}
