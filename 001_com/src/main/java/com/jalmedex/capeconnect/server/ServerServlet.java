/*
 * Starts one CapeConnect server inside a servlet container and stops it when the servlet is
 * destroyed. init, holding a static lock, builds the server only while the shared static field is
 * empty, so every instance of this servlet class in the same class loader shares one server.
 * Before building it, init resolves WEB-INF paths through getActualPath and turns the
 * configuration file into a URL. It also publishes the root directory as a system property, and
 * the log4j and JAAS settings too when they are not already set. destroy stops the server and
 * clears the field so that a later init can build a new one.
 */
package com.jalmedex.capeconnect.server;

import com.jalmedex.capeconnect.module.ModuleRegistry;
import com.jalmedex.capeconnect.server.impl.ServerImpl;
import com.jalmedex.logger.LogControl;
import com.jalmedex.utils.StringUtils;

import java.io.File;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

/** This class represents the servlet element in a web.xml deployment
 * descriptor of an instance of CapeConnect. It becomes CapeConnect.
 *
 */
public class ServerServlet extends HttpServlet {

    // //////////////////////////////////////////////////////////////////////////
    // The Server instance managed by this Servlet.
    // //////////////////////////////////////////////////////////////////////////
    private static final Object LOCK = new Object();
    /**
     * Static, so it is shared across servlet instances; init and destroy read or write it only
     * while holding LOCK.
     */
    private static Server server;
    /**
     * Per-instance flag, set only during the init call that builds the server; it gates every
     * diagnostic print and the stack trace in init.
     */
    private boolean debug;

    private static final String LOG4J_CONFIG_PROP =
        "log4j.configuration";
    private static final String JAAS_CONFIG_PROP =
        "java.security.auth.login.config";

    private static final String DEBUG_PROP = "DEBUG";
    private static final String CONTEXT_PATH = "/WEB-INF";

    public void init() throws ServletException{
        super.init();
        try{
            synchronized(LOCK){
                if (server == null){
                    
                    // getActualPath sees "/WEB-INF" in the path and returns the container's real
                    // path of that directory, which becomes both the server home directory and the
                    // cc.root.dir system property.
                    String homeDir = getActualPath(CONTEXT_PATH);
                    System.setProperty("cc.root.dir", homeDir);
                    
                    String debugStr = getInitParameter(DEBUG_PROP);
                    // Debug is on only when the DEBUG init parameter, trimmed, is exactly "true";
                    // "TRUE" or "yes" leave it off.
                    if (!StringUtils.isNullOrEmpty(debugStr, true) && "true".equals(debugStr.trim())) {
                        debug = true;
                    }
                    
                    // configuration file, turned into a URL
                    // #######################################
                    String configUrl = getActualPath(getInitParameter(Bootstrap.CAPECONNECT_CONFIGURATION));
                    if (debug) {
                        System.out.println("ServerServlet.init() " + Bootstrap.CAPECONNECT_CONFIGURATION + "='" + configUrl + "'");
                    }
                    // The server takes a URL string, so the resolved file path is converted; for
                    // example /srv/app/WEB-INF/cc.xml becomes file:/srv/app/WEB-INF/cc.xml. If the
                    // configuration init parameter is missing, getActualPath fails on null before
                    // this point, and the catch below turns that into a ServletException.
                    configUrl = new File(configUrl).toURL().toString();
                    if (debug) {
                        System.out.println("ServerServlet.init() " + Bootstrap.CAPECONNECT_CONFIGURATION + "='" + configUrl + "'");
                    }
                    

                    
                    // log4j logging 
                    // #####################################
                    if (StringUtils.isNullOrEmpty(System.getProperty(LOG4J_CONFIG_PROP), true)) {
                        
                        // Reached only when no log4j.configuration system property is set yet, so
                        // a value given on the JVM command line wins over the init parameter.
                        String log4jConfig = getInitParameter(LOG4J_CONFIG_PROP);
                        if (debug) {
                            System.out.println("ServerServlet.init() " + LOG4J_CONFIG_PROP + "='" + log4jConfig + "'");
                        }
                        
                        if (!StringUtils.isNullOrEmpty(log4jConfig, true)) {
                            
                            // Turn the configured log4j file into a URL
                            log4jConfig = new File(getActualPath(log4jConfig)).toURL().toString();
    
                            // Stored as a file URL, unlike the JAAS setting below, which stays a
                            // plain path.
                            System.setProperty(LOG4J_CONFIG_PROP, log4jConfig);
    
                            if (debug) {
                                System.out.println("ServerServlet.init() " + LOG4J_CONFIG_PROP + "='" + log4jConfig + "'");
                            }
    
                            // If running a dynamic logger set the property
                            // here..
                            String dynamicLogConfig = getInitParameter("jalmedex.dynamic.logconf");
                            // The dynamic log setting is read only inside this branch, so it is
                            // ignored when log4j is configured elsewhere or when no log4j init
                            // parameter is given.
                            if (!StringUtils.isNullOrEmpty(dynamicLogConfig, true)) {
                                System.setProperty("jalmedex.dynamic.logconf",
                                                   dynamicLogConfig);
                            }
    
                            if (debug) {
                                System.out.println("ServerServlet.init() " + "jalmedex.dynamic.logconf" + "='" + dynamicLogConfig + "'");
                            }
                        }
                    }
                    
                    // JAAS
                    // #######################################
                    
                    if (StringUtils.isNullOrEmpty(System.getProperty(JAAS_CONFIG_PROP), true)) {

                        if (debug) {
                            System.out.println("ServerServlet.init() jaas.config='" + System.getProperty(JAAS_CONFIG_PROP) + "'");
                        }
                        
                        String jaasConfig = getInitParameter(JAAS_CONFIG_PROP);
                        if (!StringUtils.isNullOrEmpty(jaasConfig, true)) {
                            
                            // Set as a filesystem path, resolved through getActualPath when it
                            // names a WEB-INF location.
                            System.setProperty(
                                JAAS_CONFIG_PROP,
                                getActualPath(jaasConfig));
                            
                            if (debug) {
                                System.out.println("ServerServlet.init() jaas.config='" + System.getProperty(JAAS_CONFIG_PROP) + "'");
                            }
    
                        }
                    }
                    
                    if (debug) {
                        System.out.println("ServerServlet.init() homeDir='" + homeDir + "'");
                    }
                    
                    server = new ServerImpl(configUrl, homeDir);
                    server.start();
                }
            }
        }
        catch(Exception se){
            // Any failure while resolving paths or building and starting the server, checked or
            // unchecked, reaches the container as a ServletException.
            if (debug) {
                se.printStackTrace();
            }
            throw new ServletException(se);
        }
    }

    public void destroy(){
        synchronized(LOCK){
            // A second destroy finds the field already null and does nothing.
            if (server != null){
                try{ 
                    
                    server.stop(); 
                    
                }
                catch(ServerException se){
                    // A stop failure is logged to both the servlet log and the application logger
                    // and is not rethrown, so destroy still completes.
                    log(se.getMessage(), se);
                    LogControl.getLogger(getClass()).error(
                        se.getMessage(),
                        se);
                }
                finally{
                    // Cleared even when stop fails, so the next init starts a new server rather
                    // than reusing this one.
                    server = null;
                }
            }
        }
    }


    protected ModuleRegistry getModuleRegistry(){
        // Reads the shared static server, so it returns the registry of the server built by
        // whichever instance's init ran first.
        return server.getModuleRegistry();
    }



    /** Implementation method - if a file is encoded with a WEB-INF
     * directory in the path it will locate the real file path and 
     * pass the absolute otherwise it returns the original
     */
    protected String getActualPath(String path) {
        ServletContext context = getServletContext();
        // Any occurrence of "/WEB-INF", not just a prefix, sends the path through getRealPath;
        // "conf/log4j.xml" is returned unchanged, while "/WEB-INF/log4j.xml" becomes its location
        // on disk.
        if (path.indexOf(CONTEXT_PATH) >= 0) {
            return context.getRealPath(path);
        } else {
            return path;
        }
    }


}
