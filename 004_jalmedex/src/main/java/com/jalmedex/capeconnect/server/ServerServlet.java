/*
 * Starts one shared Server inside a servlet container and stops it when the servlet is destroyed.
 * Under a static lock, init reads init parameters and turns any /WEB-INF paths into real file
 * paths through getActualPath. It fills in the log4j and JAAS system properties only when they are
 * not already set, then builds the Server from the configuration URL and the WEB-INF directory.
 * Because the server field and the lock are static, every instance of this servlet loaded by the
 * same class loader shares one Server. destroy stops that Server and clears the field, so a later
 * init builds a new one.
 */
package com.jalmedex.capeconnect.server;

import com.jalmedex.capeconnect.module.ModuleRegistry;
import com.jalmedex.logger.LogControl;
import com.jalmedex.utils.StringUtils;

import java.io.File;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

/**
 * A CapeConnect Server in a servlet.
 *
 */
public class ServerServlet extends HttpServlet
{
    /**
     * Guards the static server field so that init and destroy calls on different servlet instances
     * see a consistent value.
     */
    private static final Object LOCK = new Object();

    /**
     * Null before the first successful init and after destroy.
     */
    private static Server server;
    /**
     * Set only by the instance whose init creates the server, so other instances print no debug
     * output.
     */
    private boolean debug;

    /* Property to configure log4J */
    private static final String LOG4J_CONFIG_PROP = "log4j.configuration";

    /* Property to configure JAAS */
    private static final String JAAS_CONFIG_PROP = "java.security.auth.login.config";

    private static final String DEBUG_PROP = "DEBUG";
    private static final String CONTEXT_PATH = "/WEB-INF";


    /**
     * Create and initialise the server.
     */
    public void init() throws ServletException
    {
        super.init();

        try
        {
            synchronized (LOCK)
            {
                // Ensure server is only initialized once
                if (server == null)
                {
                    // Only the exact value "true", after trimming, turns debug on; values such as
                    // "TRUE" or "yes" leave it false.
                    String _debugStr = getInitParameter(DEBUG_PROP);

                    if (!StringUtils.isNullOrEmpty(_debugStr, true))
                    {
                        if ("true".equals(_debugStr.trim()))
                        {
                            debug = true;
                        }
                    }

                    // The configuration init parameter must be present, because getActualPath
                    // calls indexOf on it; a null value surfaces as the ServletException thrown
                    // from the catch below.
                    String _cfgUrl = getActualPath(getInitParameter(Bootstrap.CAPECONNECT_CONFIGURATION));

                    if(debug)
                    {
                        System.out.println("ServerServlet.init() " + Bootstrap.CAPECONNECT_CONFIGURATION + "='" + _cfgUrl + "'");
                    }

                    // Turn the configuration path into a file URL
                    _cfgUrl = new File(_cfgUrl).toURL().toString();

                    if(debug)
                    {
                        System.out.println("ServerServlet.init() " + Bootstrap.CAPECONNECT_CONFIGURATION + "='" + _cfgUrl + "'");
                    }

                    // A log4j.configuration system property that is already set takes precedence,
                    // and the init parameters are then ignored.
                    if (StringUtils.isNullOrEmpty(System.getProperty(LOG4J_CONFIG_PROP), true))
                    {
                        String _log4jCfg = getInitParameter(LOG4J_CONFIG_PROP);

                        if(debug)
                        {
                            System.out.println("ServerServlet.init() " + LOG4J_CONFIG_PROP + "='" + _log4jCfg + "'");
                        }

                        if (!StringUtils.isNullOrEmpty(_log4jCfg, true))
                        {
                            // Example: "/WEB-INF/log4j.xml" becomes the real path under the web
                            // application, then a file: URL string, and that string is what goes
                            // into the system property.
                            _log4jCfg = new File(getActualPath(_log4jCfg)).toURL().toString();
                            System.setProperty(LOG4J_CONFIG_PROP, _log4jCfg);
                            if(debug)
                            {
                                System.out.println("ServerServlet.init() " + LOG4J_CONFIG_PROP + "='" + _log4jCfg + "'");
                            }
                            // set the log4j dynamic log configuration system properties
                            String _dynlogConf = getInitParameter("jalmedex.dynamic.logconf");
                            // The dynamic log setting is read only when the log4j configuration
                            // came from the init parameters.
                            if(!StringUtils.isNullOrEmpty(_dynlogConf, true))
                            {   
                                System.setProperty("jalmedex.dynamic.logconf",_dynlogConf);
                            }
                            if(debug)
                            {
                                System.out.println("ServerServlet.init() " + "jalmedex.dynamic.logconf" + "='" + _dynlogConf + "'");
                            }
                        }
                    }

                    // The same precedence rule applies here: an existing JAAS system property is
                    // left as it is.
                    if (StringUtils.isNullOrEmpty(System.getProperty(JAAS_CONFIG_PROP), true))
                    {
                        if(debug)
                        {
                            System.out.println("ServerServlet.init() " + "jaas.config" + "='" + System.getProperty(JAAS_CONFIG_PROP) + "'");
                        }
                        String _jaasCfg = getInitParameter(JAAS_CONFIG_PROP);

                        if (!StringUtils.isNullOrEmpty(_jaasCfg, true))
                        {
                            // Unlike the log4j and server configuration, the JAAS setting is
                            // stored as a plain file path, not as a URL.
                            System.setProperty(JAAS_CONFIG_PROP, getActualPath(_jaasCfg));
                            if(debug)
                            {
                                System.out.println("ServerServlet.init() " + "jaas.config" + "='" + System.getProperty(JAAS_CONFIG_PROP) + "'");
                            }
                        }
                    }

                    // use the WEB-INF directory as the home dir
                    String _homeDir = getActualPath(CONTEXT_PATH);

                    if(debug)
                    {
                        System.out.println("ServerServlet.init() " + "homeDir" + "='" + _homeDir + "'");
                    }

                    // The Server is created last, so every system property set above is already in
                    // place when it is constructed and started.
                    server = new Server(_cfgUrl, _homeDir);
                    server.start();
                }
            }
        }
        catch (Exception se)
        {
            if (debug)
            {
                se.printStackTrace();
            }

            // Any failure, including a failed URL conversion, is rethrown as a ServletException,
            // so the container does not put this servlet into service.
            throw new ServletException(se);
        }
    }

    public void destroy()
    {
        synchronized (LOCK)
        {
            if (server != null)
            {
                try
                {
                    server.stop();
                }
                catch (ServerException e)
                {
                    // If server shutdown fails here, we can't do anything about it.
                    // So log it and let the container throw this away.
                    log(e.getMessage(), e);
                    // The failure is written to both the container's servlet log and the
                    // application logger, and it is not rethrown.
                    LogControl.getLogger(this.getClass()).error(e.getMessage(), e);
                }
                finally
                {
                    // The field is cleared in finally, so even a failed stop leaves it null and a
                    // later init can create a fresh Server.
                    server = null;
                }
            }
        }
    }

    /**
     * Valid only between init and destroy; outside that window the server field is null.
     */
    protected ModuleRegistry getModuleRegistry()
    {
        return server.getModuleRegistry();
    }

    /**
     * Get the real path for a file path which may or may
     * not contain the servlet context path:
     * <ul>
     * <li>If the path contains /WEB-INF, this returns
     * the real path of the file.</li>
     * <li>Otherwise the original path is returned.</li>
     * </ul>
     */
    protected String getActualPath(String path)
    {
        ServletContext _context = getServletContext();

        // The match can occur anywhere in the path. For example, "/WEB-INF/cc.xml" is resolved
        // through getRealPath, while "conf/cc.xml" is returned unchanged. getRealPath can return
        // null when the container cannot map the path to a file.
        if (path.indexOf(CONTEXT_PATH) >= 0)
        {
            return _context.getRealPath(path);
        }

        return path;
    }

}
