/*
 * Deploys, undeploys and lists web-service archives (.wsar) and web-application archives (.war),
 * working through sibling modules that init takes from the module registry: a required web-service
 * container, an optional servlet engine and a transport manager. A web-service deployment
 * validates the archive, backs up a non-empty existing application directory into the temp
 * directory, unpacks the archive, rewrites the SOAP addresses in the application's WSDL for the
 * current host and the requested transports, writes the WSDL back and loads the application. When
 * a step fails, a finally block restores the backup or removes the half-written files. A web-app
 * deployment copies the .war into the servlet engine's webapps directory and registers it there.
 * The remote variants write the uploaded data to a temp file and call the local ones. init must
 * run before any other method, and the deploy, undeploy and application-listing methods are
 * synchronized on the instance.
 */
package com.jalmedex.capeconnect.services.deploy;

import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.application.config.ApplicationDescriptor;
import com.jalmedex.capeconnect.application.config.Wsdl;
import com.jalmedex.capeconnect.configstore.ConfigStore;
import com.jalmedex.capeconnect.module.ModuleRegistry;
import com.jalmedex.capeconnect.servletengine.ServletEngine;
import com.jalmedex.capeconnect.servletengine.ServletEngineException;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.manager.TransportManager;
import com.jalmedex.capeconnect.wscontainer.WSContainer;
import com.jalmedex.capeconnect.wscontainer.WSContainerException;
import com.jalmedex.capeconnect.wsdl.WSDLUtils;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.FileUtils;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.JarResource;
import com.jalmedex.utils.StringUtils;
import com.ibm.wsdl.PortImpl;
import com.ibm.wsdl.extensions.soap.SOAPAddressImpl;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.wsdl.Binding;
import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLWriter;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.server.ServiceLifecycle;

/**
 * Default implementation of DeploymentService.
 */
public class DeploymentServiceImpl
    implements DeploymentService, ServiceLifecycle
{

    //
    // Members
    //
    private static final Logger logger = LogControl.getLogger(DeploymentService.class);
    /**
     * Message bundle for the localized error and log texts, keyed on the deployment service
     * interface just as the logger is.
     */
    private static final I18NHelper resources =
        I18NHelper.getInstance(DeploymentService.class);
    /**
     * Buffer size handed to the archive unpacker when the buffer.size init parameter is missing or
     * blank.
     */
    private static final int DEFAULT_BUFFER_SIZE = 4096;
    /**
     * While false, a .war without WEB-INF/web.xml is still accepted; see validateWAR.
     */
    private static final boolean DEFAULT_WEB_XML_VALIDATION = false;
    /**
     * Keys that init reads from the init parameters. The first three name modules in the registry,
     * and the last two override bufferSize and webXmlValidation.
     */
    private static final String PROP_WSCONTAINER_NAME = "wscontainer.module.name";
    private static final String PROP_SERVLET_ENGINE_NAME = "servletengine.module.name";
    private static final String PROP_TRANSPORTMGR_NAME = "transportmgr.module.name";
    private static final String PROP_BUFFER_SIZE = "buffer.size";
    private static final String PROP_WEB_XML_VALIDATION = "web.xml.validation";
    public static final String WAR_FILE_EXT = ".war";
    public static final String WSAR_FILE_EXT = ".wsar";
    public static final String WSDL_EXT = ".wsdl";
    public static final String WSAR_DESC = "ws-application.xml";
    public static final String WAR_DESC = "WEB-INF/web.xml";
    /**
     * Entry lists passed to JarResource.validateEntries. For a .war only the result 0 matters, and
     * only while webXmlValidation is on; validateWSAR reads the .wsar results.
     */
    private static final String[] WAR_VALIDATION = new String[] {WAR_DESC};
    private static final String[] WSAR_VALIDATION =
        new String[] {WSAR_DESC, WSDL_EXT};
    // fully initialized modules
    private ModuleRegistry registry;
    /**
     * Required after init. Its webservicesDir is the root under which each application gets a
     * directory named after it.
     */
    private WSContainer wscontainer;
    private String webservicesDir;
    /**
     * Null when no servlet-engine module resolves. Every web-app method checks for that first and
     * throws a DeploymentException.
     */
    private ServletEngine servletEngine;
    /**
     * Root holding the deployed <context>.war files; it stays null without a servlet engine.
     */
    private String webappsDir;
    /**
     * Supplies the host and the per-application endpoints used to rewrite WSDL addresses during
     * web-service deployment.
     */
    private TransportManager transportMgr;
    // registered files and directories
    private File tempDir;
    // registered properties
    private int bufferSize = DEFAULT_BUFFER_SIZE;
    /**
     * Read by validateWAR; it is not reset by destroy.
     */
    private boolean webXmlValidation = DEFAULT_WEB_XML_VALIDATION;

    //
    // Overrides ServiceLifecycle
    //
    public void init(Object context)
        throws ServiceException
    {
        // The context must be a ServerApplicationContext; any other type fails here with
        // ClassCastException.
        ServerApplicationContext _context = (ServerApplicationContext) context;
        Map _params = _context.getInitParams();

        // get our sibling modules
        registry = _context.getModuleRegistry();
        // Backups of replaced applications go under this directory as <appName>_bak, and
        // createTempArchive writes uploads into the same registry temp directory.
        tempDir = new File(registry.getTempDir());
        String _wscontName = (String) _params.get(PROP_WSCONTAINER_NAME);
        wscontainer = (WSContainer) registry.getModule(_wscontName);
        // If the container lookup returns null, initialisation aborts with a ServiceException that
        // names both the configured value and the key.
        if (wscontainer == null)
        {
            throw new ServiceException(resources.msg("deploymentsvc.error.init.property", _wscontName, PROP_WSCONTAINER_NAME));
        }
        // Each web service is unpacked into webservicesDir/<appName>.
        webservicesDir = wscontainer.getWebservicesDir();

        // the Servlet Engine is optional
        servletEngine =
            (ServletEngine) registry.getModule((String) _params.get(PROP_SERVLET_ENGINE_NAME));
        // Without a servlet engine, webappsDir stays null and the web-app methods refuse to run.
        if (servletEngine != null)
        {
            webappsDir = servletEngine.getWebappsDir();
        }

        // get the Transport Manager
        transportMgr =
            (TransportManager) registry.getModule((String) _params.get(PROP_TRANSPORTMGR_NAME));

        // set all other properties
        String _bufferSizeStr = (String) _params.get(PROP_BUFFER_SIZE);
        // A blank or missing value keeps the default of 4096. A value that is not an integer makes
        // Integer.parseInt throw NumberFormatException out of init.
        if (!StringUtils.isNullOrEmpty(_bufferSizeStr, true))
        {
            bufferSize = Integer.parseInt(_bufferSizeStr);
        }
        String _webXmlValidation = (String) _params.get(PROP_WEB_XML_VALIDATION);
        if (!StringUtils.isNullOrEmpty(_webXmlValidation, true))
        {
            // Boolean.valueOf gives true only for "true" in any letter case, so any other text,
            // such as "yes", turns validation off.
            webXmlValidation = Boolean.valueOf(_webXmlValidation);
        }
    }

    /**
     * Drops the module references and the temp directory, so init must run again before any other
     * call on this instance.
     */
    public void destroy()
    {
        registry = null;
        tempDir = null;
        wscontainer = null;
        webservicesDir = null;
        webappsDir = null;
        servletEngine = null;
        transportMgr = null;
    }

    //
    // Implements DeploymentService.
    //
    public synchronized DeploymentInfo deployLocalWebService(String appName,
                                                             String webServiceFileName,
                                                             boolean overwriteDeployment,
                                                             TransportInfo[] transports)
        throws DeploymentException
    {
        // misc setup
        File _wsarFile = new File(webServiceFileName);
        // Target directory for the unpacked archive. The backup goes to the temp directory, so
        // application "orders" is backed up to tempDir/orders_bak.
        File _wsDir = new File(webservicesDir, appName);
        File _backupDir = new File(tempDir, appName + "_bak");
        // An existing but empty directory counts as no deployment. It is neither backed up nor
        // blocked by the overwrite flag, and a failure removes it.
        boolean _exists = _wsDir.exists() && (_wsDir.list().length > 0);
        boolean _enabled = false;
        boolean _success = false;
        boolean _backedUp = false;
        // Stays empty unless endpoint generation succeeds; on any failure the method throws and
        // never returns it.
        String[] endpoints = new String[]{};


        // validation
        if (!isValidName(appName))
        {
            // Names that are null, shorter than three characters or contain a whole ".." path
            // segment are rejected before any file is touched.
            throw new DeploymentException(resources.msg("deploymentsvc.error.appname", appName));
        }
        // Applications that the container marks as protected can never be deployed or replaced
        // through this method.
        if (wscontainer.isProtectedApp(appName))
        {
            throw new DeploymentException(resources.msg("deploymentsvc.error.protected.wsapp", appName));
        }
        // isValidFile needs the .wsar suffix in any letter case, plus a file that exists, is
        // readable, is a regular file and is not empty.
        if (!isValidFile(_wsarFile, WSAR_FILE_EXT))
        {
            throw new DeploymentException(resources.msg("deploymentsvc.error.invalid.wsar"));
        }
        // The overwrite flag only matters when _exists is true; see the rule for _exists above.
        if (_exists && !overwriteDeployment)
        {
            throw new DeploymentException(resources.msg("deploymentsvc.error.app.overwrite", appName));
        }


        // logic
        try
        {
            // step 1: validate .WSAR
            validateWSAR(_wsarFile, appName);


            // step 2: if exists, backup service
            if (_exists)
            {
                // The backup must be taken before unpackWSAR, because that method empties the
                // application directory before unpacking into it.
                FileUtils.copyDir(/*src*/
                                  _wsDir, /*dest*/
                                  _backupDir, /*isRecursive*/false);
                // The finally block uses this flag, not _exists, to decide on a restore. If the
                // backup copy itself throws while _exists is true, none of the three cleanup
                // branches runs.
                _backedUp = true;
            }


            // step 3: unpack .WSAR -> webservices directory/appName
            unpackWSAR(_wsarFile, _wsDir);


            // step 4: generate endpoints
            endpoints = setEndpoints(appName, _wsDir, transports);

            // step 5: load and deploy service
            wscontainer.loadApplication(appName);
            // The enabled flag is read from the application context the container has just loaded.
            _enabled =
                wscontainer.getServerApplicationContext(appName).getApplicationDescr().isEnabled();

            // step 6: success!
            _success = true;
        }
        catch (IOException exp)
        {
            // Each failure becomes a DeploymentException that carries the application name and the
            // failure's message; the finally block still runs before it propagates.
            throw new DeploymentException(resources.msg("deploymentsvc.error.app.deploy", appName, exp.getLocalizedMessage()));
        }
        catch (WSContainerException exp)
        {
            // Reports the wrapped cause's message when there is one, otherwise the container
            // exception's own message.
            Throwable cause = exp.getCause();
            if (cause == null)
            {
                cause = exp;
            }
            throw new DeploymentException(resources.msg("deploymentsvc.error.app.deploy", appName, cause.getLocalizedMessage()));
        }
        catch (WSDLException exp)
        {
            throw new DeploymentException(resources.msg("deploymentsvc.error.app.deploy", appName, exp.getLocalizedMessage()));
        }
        catch (Exception exp)
        {
            // Covers everything else, including the plain Exception that setEndpoints throws when
            // the descriptor names no WSDL. The stack trace is printed only at debug level.
            if (logger.isDebugEnabled())
            {
                exp.printStackTrace();
            }
            throw new DeploymentException(resources.msg("deploymentsvc.error.app.deploy", appName, exp.getLocalizedMessage()));
        }
        finally
        {
            // step 7: if failure, rollback unsuccessful deployment
            try
            {
                // Rollback rules: a backed-up deployment that failed gets its old files restored
                // and its old application reloaded. A new deployment that failed has its
                // half-written directory deleted. A backed-up deployment that succeeded has its
                // backup discarded. A new deployment that succeeded needs no cleanup.
                if (_backedUp && !_success)
                {
                    try
                    {
                        restoreApp(appName, _backupDir, _wsDir);
                    }
                    catch (WSContainerException exp)
                    {
                        Throwable cause = exp.getCause();
                        if (cause == null)
                        {
                            cause = exp;
                        }
                        // A restore failure thrown here replaces the exception the try block was
                        // already throwing, so the caller sees the restore message rather than the
                        // deploy message.
                        throw new DeploymentException(resources.msg("deploymentsvc.error.app.restore", appName, cause.getLocalizedMessage()));
                    }
                }
                else if (!_exists && !_success)
                {
                    // The contents are removed first because File.delete removes only an empty
                    // directory.
                    FileUtils.cleanDirectory(_wsDir, /*isRecursive*/true, /*isDelete*/false);
                    _wsDir.delete();
                }
                else if (_success && _backedUp)
                {
                    FileUtils.cleanDirectory(_backupDir, /*isRecursive*/true, /*isDelete*/false);
                    _backupDir.delete();
                }
            }
            catch (IOException e)
            {
                // I/O errors from cleanup, or from the restore copy, are only logged; any deploy
                // exception already in flight still propagates.
                logger.warning(e.getMessage(), e);
            }
        }


        // info
        logDeployment("Webservice", _enabled, appName);

        if (logger.isDebugEnabled())
        {
            logger.debug(" Deployer returning endpoints");
            for (int i = 0; i < endpoints.length; i++)
            {
                logger.debug(endpoints[i]);
            }
        }


        // These endpoints were computed by setEndpoints before the WSDL was written back and
        // before step 5 loaded the application.
        return new DeploymentInfo(appName, _enabled, endpoints);
    }

    public synchronized DeploymentInfo deployLocalWebApp(String context,
                                                         String webAppFileName,
                                                         boolean overwriteDeployment)
        throws DeploymentException
    {
    
        // Checked before anything else because webappsDir is null when there is no servlet engine.
        if (servletEngine == null)
        {
            throw new DeploymentException(resources.msg("deploymentsvc.error.servletengine"));
        }


        // misc setup
        File _specifiedFile = new File(webAppFileName);
        // The upload is always copied to <context>.war in webappsDir, whatever the caller's file
        // is called. A directory with the context's name also counts as an existing deployment.
        File _webappFile = new File(webappsDir, context + WAR_FILE_EXT);
        File _webappDir = new File(webappsDir, context);


        // validation
        if (!isValidName(context))
        {
            throw new DeploymentException(resources.msg("deploymentsvc.error.appname", context));
        }
        if (servletEngine.isContextProtected(context))
        {
            throw new DeploymentException(resources.msg("deploymentsvc.error.protected.webapp", context));
        }
        if (!isValidFile(_specifiedFile, WAR_FILE_EXT))
        {
            throw new DeploymentException(resources.msg("deploymentsvc.error.invalid.war"));
        }
        try
        {
            // Either the .war file or a directory with the same name blocks deployment unless
            // overwrite is set.
            if ((_webappDir.exists() || _webappFile.exists()) && !overwriteDeployment)
            {
                throw new DeploymentException(resources.msg("deploymentsvc.error.webapp.overwrite", (context + DeploymentServiceImpl.WAR_FILE_EXT)));
            }
            validateWAR(_specifiedFile);
            FileUtils.copyFile(_specifiedFile, _webappFile);
            // The engine is registered only after the copy, so it always receives the file in
            // webappsDir, never the caller's path.
            servletEngine.addWebApplication(context, _webappFile);
        }
        catch (Exception e)
        {
            // The overwrite and validation DeploymentExceptions pass through unchanged. Any other
            // failure, such as an I/O error or a ServletEngineException, is wrapped with the
            // requested file name.
            if (e instanceof DeploymentException)
            {
                throw (DeploymentException) e;
            }

            throw new DeploymentException(resources.msg("deploymentsvc.error.webapp.deploy", webAppFileName, e.getMessage()));
        }

        // convert the base endpoints into actual endpoints
        String[] _baseEndpts = servletEngine.getBaseEndpoints();
        // Each base endpoint is joined directly to the context with no separator added, so a base
        // "b/" and the context "shop" give "b/shop".
        String[] _endpoints = new String[_baseEndpts.length];
        for (int i = 0; i < _baseEndpts.length; i++)
        {
            _endpoints[i] = _baseEndpts[i] + context;
        }

        // Web apps are always reported as enabled.
        logDeployment("Webapp", /*enabled*/true, context);
        return new DeploymentInfo(context, /*enabled*/true, _endpoints);
    }

    /**
     * Writes the upload to a temp file whose name starts with appName. File.createTempFile needs a
     * prefix of at least three characters, so a shorter appName fails with
     * IllegalArgumentException before the name check in the local method runs.
     */
    public synchronized DeploymentInfo deployRemoteWebService(String appName,
                                                              DataHandler wsarDataHandler,
                                                              boolean overwriteDeployment,
                                                              TransportInfo[] transports)
        throws DeploymentException
    {
        // 1. save the .wsar as a temp file
        File _tmpArchive = createTempArchive(wsarDataHandler, appName, WSAR_FILE_EXT);

        // 2. deploy locally, and return the results
        try
        {
            // The nested synchronized call reuses the monitor this thread already holds. The temp
            // file is deleted whether the deployment returns or throws.
            return deployLocalWebService(appName, _tmpArchive.getAbsolutePath(),
                overwriteDeployment, transports);
        }
        finally
        {
            _tmpArchive.delete();
        }
    }

    /**
     * Same flow for .war uploads. The servlet-engine check comes first, so no temp file is written
     * when web apps are unsupported.
     */
    public synchronized DeploymentInfo deployRemoteWebApp(String context,
                                                          DataHandler warDataHandler,
                                                          boolean overwriteDeployment)
        throws DeploymentException
    {
        if (servletEngine == null)
        {
            throw new DeploymentException(resources.msg("deploymentsvc.error.servletengine"));
        }
        // 1. save the .war as a temp file
        File _tmpArchive = createTempArchive(warDataHandler, context, WAR_FILE_EXT);

        // 2. deploy locally, and return the results
        try
        {
            // deployLocalWebApp copies the temp file into webappsDir, so deleting the temp file
            // afterwards leaves the deployed copy in place.
            return deployLocalWebApp(context, _tmpArchive.getAbsolutePath(),
                overwriteDeployment);
        }
        finally
        {
            _tmpArchive.delete();
        }
    }

    /**
     * Removal is delegated to the container. A WSContainerException is rewrapped with the
     * application name and kept as the cause.
     */
    public synchronized void undeployWebService(String appName)
        throws DeploymentException
    {
        try
        {
            wscontainer.removeApplication(appName);
        }
        catch (WSContainerException e)
        {
            throw new DeploymentException(resources.msg("deploymentsvc.error.app.remove", appName, e.getLocalizedMessage()),
                e);
        }
    }

    /**
     * Removal is delegated to the servlet engine, with the same rewrapping as undeployWebService;
     * it fails at once when no engine is configured.
     */
    public synchronized void undeployWebApp(String webAppName)
        throws DeploymentException
    {
        if (servletEngine == null)
        {
            throw new DeploymentException(resources.msg("deploymentsvc.error.servletengine"));
        }
        try
        {
            servletEngine.removeWebApplication(webAppName);
        }
        catch (ServletEngineException e)
        {
            throw new DeploymentException(resources.msg("deploymentsvc.error.webapp.remove", webAppName,
                e.getLocalizedMessage()), e);
        }
    }

    /**
     * Builds one ApplicationInfo for each application the container lists. The name comes from
     * that list, and the description and enabled flag come from the application's
     * ws-application.xml.
     */
    public synchronized ApplicationInfo[] getDeployedApplications()
        throws DeploymentException
    {
        // get the list of deployed applications
        String[] _appNames = wscontainer.getApplicationList();

        // construct and configure an info bean for each application
        ArrayList _infoList = new ArrayList();
        for (int i = 0; i < _appNames.length; i++)
        {
            String _appName = _appNames[i];
            try
            {
                // get the application descriptor from the config store
                ConfigStore _store =
                    ConfigStore.getConfigStore(getApplicationDescURL(_appName));
                // "ws-application" is the root name under which the config store maps the file
                // onto ApplicationDescriptor; setEndpoints reads the descriptor the same way.
                ApplicationDescriptor _desc =
                    (ApplicationDescriptor) _store.getObject("ws-application",
                        ApplicationDescriptor.class);

                // populate the info bean
                ApplicationInfo _info = new ApplicationInfo();
                _info.setName(_appName);
                _info.setDescription(_desc.getDescription());
                _info.setEnabled(_desc.isEnabled());

                // all done
                _infoList.add(_info);
            }
            catch (Exception e)
            {
                // A descriptor that cannot be read is logged and skipped. The result can therefore
                // hold fewer entries than the container lists, and the caller is never told.
                logger.warning(
                    resources.msg("configsvc.error.get.desc", _appName, e.getLocalizedMessage()),
                    e);
            }
        }

        // convert to array and return
        return (ApplicationInfo[]) _infoList.toArray(new ApplicationInfo[_infoList.size()]);
    }

    /**
     * Not synchronized. getEndpoints swallows every error and returns an empty array, so an
     * unknown application looks the same as one whose WSDL has no SOAP addresses.
     */
    public String[] getApplicationEndpoints(String appName)
        throws DeploymentException
    {
        return getEndpoints(appName);
    }

    /**
     * Lists the contexts known to the servlet engine; it throws when no engine is configured.
     */
    public String[] getDeployedWebApplications()
        throws DeploymentException
    {
        if (servletEngine == null)
        {
            throw new DeploymentException(resources.msg("deploymentsvc.error.servletengine"));
        }
        return servletEngine.getContextList();
    }

    //
    // Utility Methods
    //
    private void logDeployment(String webType, boolean enabled, String appName)
    {
        // new Boolean boxes the flag for the message formatter.
        logger.info(resources.msg("deploymentsvc.info.deploy.success", webType,
            appName, new Boolean(enabled)));
    }

    /**
     * Examples: "ab" fails on length. "a/../b" splits into "a", "..", "b" and fails. "..x" passes,
     * because only a whole ".." segment is refused.
     */
    private boolean isValidName(String name)
    {
        if (!((name != null) && !"".equals(name) && (name.length() >= 3)))
        {
            return false;
        }
        // the name must resolve to a location inside its base directory
        String[] _segments = name.split("[/\\\\]");
        // The split pattern matches both a forward slash and a backslash, so either separator
        // style is checked.
        for (int i = 0; i < _segments.length; i++)
        {
            if ("..".equals(_segments[i]))
            {
                return false;
            }
        }
        return true;
    }

    private boolean isValidFile(File file, String type)
    {
        // The extension match ignores case, so "APP.WSAR" passes; the other checks exclude
        // missing, unreadable, directory and zero-length files.
        return file.getName().toLowerCase().endsWith(type) && file.exists()
            && file.canRead() && file.isFile() && (file.length() > 0);
    }

    private URL getApplicationDescURL(String appName)
        throws MalformedURLException
    {
        // Points at ws-application.xml, the same name as WSAR_DESC, directly inside the
        // container's directory for the application.
        return new File(wscontainer.getAppDirectoryFor(appName),
            "ws-application.xml").toURL();
    }

    /**
     * Reads the application's deployed WSDL from the location the container reports. It collects
     * every SOAP address of every port of every service and drops repeats while keeping first-seen
     * order, so A, B, A gives A, B.
     */
    private String[] getEndpoints(String appName)
    {
        String[] theUniqueSoapLocations = null;
        // Load the WSDL 
        try
        {
            URL wsdlLoc = wscontainer.getWsdlLocation(appName);
            Definition definition = WSDLUtils.parseWSDL(wsdlLoc);

            Service[] services = getAllServices(definition);
            Port[] ports = getAllPorts(services);
            ExtensibilityElement[] elements = getAllExtensibilityElements(ports);
            // extract the endpoints for all the ports
            String[] soapLocations = getAllSOAPLocations(elements);
            // remove duplicates
            Vector uniqueSoapLocations = new Vector();
            for (int i = 0; i < soapLocations.length; i++)
            {
                if (!uniqueSoapLocations.contains(soapLocations[i]))
                {
                    uniqueSoapLocations.add(soapLocations[i]);
                }
            }
            theUniqueSoapLocations = new String[uniqueSoapLocations.size()];
            for (int i = 0; i < theUniqueSoapLocations.length; i++)
            {
                theUniqueSoapLocations[i] = (String) uniqueSoapLocations.get(i);
            }
        }
        catch (Exception ex)
        {
            // Any failure, from locating the WSDL to parsing it, returns an empty array instead of
            // an error.
            return (new String[0]);
        }
        return theUniqueSoapLocations;
    }

    /**
     * Throws only when validateEntries reports 0. A result of 1 is merely logged, and any other
     * value is accepted.
     */
    private void validateWSAR(File wsarFile, String appName)
        throws DeploymentException, IOException
    {
        // check for core elements
        JarResource _resource = new JarResource(wsarFile.toURL());
        try
        {
            int _result = _resource.validateEntries(WSAR_VALIDATION);
            // 0: descriptor missing
            if (_result == 0)
            {
                throw new DeploymentException(resources.msg("deploymentsvc.error.wsar.nodesc"));
            }
            // 1: descriptor present, but no WSDL
            else if (_result == 1)
            {
                // A .wsar without a WSDL passes this step, but setEndpoints later fails if the
                // descriptor names no WSDL or if the named file is absent.
                logger.info(resources.msg("deploymentsvc.info.wsar.nowsdl", appName));
            }
        }
        finally
        {
            if (null != _resource)
            {
                _resource.dispose();
            }
        }
    }

    private void validateWAR(File warFile)
        throws DeploymentException, IOException
    {
        // check for core elements
        JarResource _resource = new JarResource(warFile.toURL());
        try
        {
            // With the default webXmlValidation of false, a .war lacking WEB-INF/web.xml passes;
            // validateEntries is still called either way.
            if ((_resource.validateEntries(WAR_VALIDATION) == 0) && webXmlValidation)
            {
                throw new DeploymentException(resources.msg("deploymentsvc.error.war.nodesc"));
            }
        }
        finally
        {
            if (null != _resource)
            {
                _resource.dispose();
            }
        }
    }

    /**
     * Precondition: the caller has already backed up anything it needs, because an existing
     * directory is emptied here before unpacking.
     */
    private void unpackWSAR(File wsarFile, File wsDir)
        throws DeploymentException, IOException
    {
        // ensure cleared out directory...
        if (!wsDir.exists())
        {
            // A false result from mkdirs aborts with the directory's name; any missing parent
            // directories are created along the way.
            if (!wsDir.mkdirs())
            {
                throw new DeploymentException(resources.msg("deploymentsvc.error.app.mkdir", wsDir.getName()));
            }
        }
        else
        {
            FileUtils.cleanDirectory(wsDir, /*isRecursive*/true, /*isDelete*/false);
        }

        // unpack into the application's directory
        JarResource _resource = new JarResource(wsarFile.toURL());
        try
        {
            // bufferSize comes from the buffer.size init parameter, or from DEFAULT_BUFFER_SIZE.
            _resource.unpackToDir(wsDir, bufferSize);
        }
        finally
        {
            if (null != _resource)
            {
                _resource.dispose();
            }
        }
    }

    /**
     * Copies the DataHandler's stream into a new file in the registry temp directory. The caller
     * owns the returned file and must delete it.
     */
    private File createTempArchive(DataHandler dataHandler, String prefix,
                                   String extension)
        throws DeploymentException
    {
        InputStream _is = null;
        File _result;
        try
        {
            // createTempFile inserts a unique middle part into the name, so uploads with the same
            // prefix get distinct files.
            _result =
                File.createTempFile(prefix, extension, new File(registry.getTempDir()));
            _is = dataHandler.getInputStream();
            FileUtils.writeStream(_is, _result);
            return _result;
        }
        catch (IOException e)
        {
            // Only I/O errors are wrapped here; the message names the expected extension.
            throw new DeploymentException(resources.msg("deploymentsvc.error.temp.archive", extension,
                e.getLocalizedMessage()));
        }
        finally
        {
            if (_is != null)
            {
                try
                {
                    // A failure to close is ignored; the file has already been written, or the
                    // primary error is already being thrown.
                    _is.close();
                }
                catch (IOException e)
                {
                }
            }
        }
    }

    /**
     * Copies the backed-up files back into the application directory and reloads the application.
     * The backup is deleted even when the reload throws.
     */
    private void restoreApp(String appName, File backupDir, File wsDir)
        throws WSContainerException, IOException
    {
        FileUtils.copyDir(/*src*/backupDir, /*dest*/wsDir, /*recurse*/false);
        try
        {
            wscontainer.loadApplication(appName);
        }
        finally
        {
            FileUtils.cleanDirectory(/*dir*/backupDir, /*recurse*/true, /*deleteDirToo*/false);
            backupDir.delete();
        }
    }

    /**
     * Rewrites the SOAP addresses in the WSDL that the descriptor names, persists the result and
     * returns the endpoints to report.
     */
    private String[] setEndpoints(String appName, File wsDir,
                                  TransportInfo[] transports)
        throws WSDLException, Exception
    {


        // step 4a: lookup the current endpoints provided by the WSDL
        ConfigStore store =
            ConfigStore.getConfigStore(getApplicationDescURL(appName));
        ApplicationDescriptor desc =
            (ApplicationDescriptor) store.getObject("ws-application",
                ApplicationDescriptor.class);
        // A descriptor without a wsdl element aborts deployment with a plain Exception, which the
        // caller reports through its generic handler.
        Wsdl wsdlDef = desc.getWsdl();
        if (wsdlDef == null)
        {
            throw new Exception(resources.msg("deploymentsvc.error.appdesc.nowsdl", appName));
        }
        // The descriptor's WSDL location is resolved relative to the container's directory for the
        // application.
        File wsdl = new File(wscontainer.getAppDirectoryFor(appName), wsdlDef.getLocation());
        if (!wsdl.exists())
        {
            throw new IOException(resources.msg("deploymentsvc.error.appdesc.badwsdl", wsdl.toURL()));
        }
        URL wsdlLoc = wsdl.toURL();
        // services, ports and elements come from this one Definition, and the changes made through
        // them below are what writeWSDL serializes.
        Definition definition = WSDLUtils.parseWSDL(wsdlLoc);
        Service[] services = getAllServices(definition);
        Port[] ports = getAllPorts(services);
        ExtensibilityElement[] elements = getAllExtensibilityElements(ports);

        // step 4b: convert endpoints to the current host
        convertEndpointsToCurrentHost(services, ports, elements, appName);

        // step 4c: convert endpoints based on new transport settings
        String[] endpoints = null;
        // With no requested transports, the host-converted addresses are reported as they stand;
        // otherwise ports are added or removed per transport first.
        if ((transports != null) && (transports.length != 0))
        {
            endpoints =
                handleTransportsAndGetEndpoints(definition, services, wsdlLoc, transports,
                    appName);
        }
        else
        {
            endpoints = getExistingEndpoints(elements);
        }

        // step 4f: persist the changes to disk
        writeWSDL(definition, wsdlLoc.getFile());

        // The WSDL file has already been overwritten in place at the URL's path when this returns,
        // before step 5 loads the application.
        return endpoints;
    }

    /**
     * Package-private. For each service, it adjusts the ports to the requested transports and
     * gathers the resulting endpoints of all services, without repeats and in first-seen order.
     */
    String[] handleTransportsAndGetEndpoints(Definition definition,
                                             Service[] services, URL wsdlLoc,
                                             TransportInfo[] transports,
                                             String appName)
        throws DeploymentException, WSDLException, IOException
    {
        // create a new doc from the existing services, adjusting endpoints to
        // match the incoming transports
        Vector theEndPoints = new Vector();
        for (int i = 0; i < services.length; i++)
        {
            Port[] ports = getPorts(services[i]);
            // A service that declares no ports gets a synthetic port built from the definition's
            // only binding. If there are zero or several bindings, the right one cannot be chosen
            // and deployment fails.
            if (ports.length == 0)
            {
                Map bindings = definition.getBindings();
                if (bindings.size() != 1)
                {
                    throw new DeploymentException(
                        resources.msg("deploymentsvc.error.cant_determine_binding"));
                }
                Iterator iterator = bindings.values().iterator();
                Binding binding = (Binding) iterator.next();
                ports = new Port[1];
                // The synthetic port is never added to the service; it only serves as the template
                // for the ports that addTransportPort adds.
                ports[0] = new PortImpl();
                ports[0].setName(binding.getPortType().getQName().getLocalPart());
                ports[0].setBinding(binding);
            }
            String[] endpoints =
                handlePortTransports(services[i], ports, transports, appName);
            for (int j = 0; j < endpoints.length; j++)
            {
                if (!theEndPoints.contains(endpoints[j]))
                {
                    theEndPoints.add(endpoints[j]);
                }
            }
        }
        int numEndPoints = theEndPoints.size();
        String[] endpoints = new String[numEndPoints];
        for (int i = 0; i < numEndPoints; i++)
        {
            endpoints[i] = (String) theEndPoints.get(i);
        }

        return endpoints;
    }

    /**
     * Runs the add/remove step once per port and concatenates the results. Each call returns all
     * endpoints of the whole service, so with several ports the same addresses repeat here until
     * the caller merges them.
     */
    private String[] handlePortTransports(Service service, Port[] ports,
                                          TransportInfo[] transports,
                                          String appName)
    {
        Vector theEndPoints = new Vector();
        for (int i = 0; i < ports.length; i++)
        {
            String[] locations = getAllSOAPLocations(getExtensibilityElements(ports[i]));
            // Keeps only the first location seen for each scheme, which gives the set of
            // transports this port already has.
            String[] soapTransports = getUniqueLocations(locations);
            String[] endpoints =
                addRemoveTransports(service, ports[i], transports, soapTransports,
                    appName);
            for (int j = 0; j < endpoints.length; j++)
            {
                theEndPoints.add(endpoints[j]);
            }
        }
        int numEndPoints = theEndPoints.size();
        String[] endpoints = new String[numEndPoints];
        for (int i = 0; i < numEndPoints; i++)
        {
            endpoints[i] = (String) theEndPoints.get(i);
        }
        return endpoints;
    }

    /**
     * Brings one port in line with the requested transports. Each requested HTTP, HTTPS or JMS
     * type the port lacks gets a new sibling port. Then the original port is removed from the
     * service if it carries a scheme that was not requested. Returns every endpoint the service
     * has afterwards.
     */
    private String[] addRemoveTransports(Service service, Port port,
                                         TransportInfo[] transports,
                                         String[] soapTransports, String appName)
    {
        ArrayList theSoapTransports = new ArrayList();
        for (int i = 0; i < soapTransports.length; i++)
        {
            theSoapTransports.add(getScheme(soapTransports[i]));
        }
        // Suffix for the names of added ports, so the first port added for "P" is "P0" and the
        // next is "P1".
        int numAdded = 0;
        for (int i = 0; i < transports.length; i++)
        {
            // Transport type values are compared ignoring case. The scheme is recorded after a
            // port is added, so a repeated request does not add a second port.
            if (transports[i].getTransportType().getValue().equalsIgnoreCase("HTTP"))
            {
                if (!theSoapTransports.contains("http"))
                {
                    addHttpTransportPort(service, port, numAdded++, appName);
                    theSoapTransports.add("http");
                }
            }
            else
            if (transports[i].getTransportType().getValue().equalsIgnoreCase("HTTPS"))
            {
                if (!theSoapTransports.contains("https"))
                {
                    addHttpsTransportPort(service, port, numAdded++, appName);
                    theSoapTransports.add("https");
                }
            }
            else
            if (transports[i].getTransportType().getValue().equalsIgnoreCase("JMS"))
            {
                if (!theSoapTransports.contains("jms"))
                {
                    // For JMS the transport's metadata becomes the whole new address, "jms:"
                    // followed by the metadata.
                    addJmsTransportPort(service, port, numAdded++,
                        transports[i].getTransportMetaData(), appName);
                    theSoapTransports.add("jms");
                }
            }
        }
        // we should really be removing all extensibility elements with no matching
        // transport here, for example: smtp.
        List requiredTransports = new ArrayList();
        // Requested types are lowercased so they match schemes such as "http". A scheme added just
        // above is always in this list, so it is never removed.
        for (int i = 0; i < transports.length; i++)
        {
            requiredTransports.add(transports[i].getTransportType().getValue().toLowerCase());
        }
        // Worked case: a port with only an http address and a request for HTTPS alone gets a
        // sibling "<name>0" with an https address. Since http is not required, the original port
        // is then removed, and the service keeps only the new port.
        if (theSoapTransports.contains("http"))
        {
            if (!requiredTransports.contains("http"))
            {
                removeHttpTransport(service, port);
            }
        }
        if (theSoapTransports.contains("https"))
        {
            if (!requiredTransports.contains("https"))
            {
                removeHttpsTransport(service, port);
            }
        }
        if (theSoapTransports.contains("jms"))
        {
            if (!requiredTransports.contains("jms"))
            {
                removeJmsTransport(service, port);
            }
        }


        // Read from the service after the changes, so added ports are included and a removed port
        // is not.
        return getExistingEndpoints(service);
    }

    private void removeHttpTransport(Service service, Port port)
    {
            removeTransport(service, port, "http");
    }

    /**
     * Removes the given port from the service's port map, by name, when any of its SOAP addresses
     * starts with the transport text. Other extensibility elements fail the cast and are skipped.
     */
    private void removeTransport(Service service, Port port, String transport)
    {

        Map ports = service.getPorts();
        Port[] thePorts = new Port[] {port};
        ExtensibilityElement[] elements = getAllExtensibilityElements(thePorts);
        for (int i = 0; i < elements.length; i++)
        {
            try
            {
                SOAPAddress addr = (SOAPAddress) elements[i];
                if (addr.getLocationURI().startsWith(transport))
                {
                   ports.remove(port.getName());
                }
            }
            catch (ClassCastException ccex)
            {
                // just discard
                if (logger.isDebugEnabled())
                {
                    logger.debug("Found an Entensibility element other than a SOAP Address");
                }
            }
        }
    }

    private void removeHttpsTransport(Service service, Port port)
    {
        removeTransport(service, port, "https");
    }

    private void removeJmsTransport(Service service, Port port)
    {
        removeTransport(service, port, "jms");
    }

    /**
     * Keeps the first location for each scheme, so "http:a", "http:b", "jms:q" give "http:a",
     * "jms:q". Arrays of zero or one entry are returned unchanged.
     */
    private String[] getUniqueLocations(String[] locations)
    {
        if ((locations.length == 0) || (locations.length == 1))
        {
            return locations;
        }

        List uniques = new ArrayList();
        uniques.add(locations[0]);
        for (int i = 1; i < locations.length; i++)
        {
            if (!knownTransport(uniques, locations[i]))
            {
                uniques.add(locations[i]);
            }
        }
        int numLocs = uniques.size();
        String[] uniqueLocation = new String[numLocs];
        for (int i = 0; i < numLocs; i++)
        {
            uniqueLocation[i] = (String) uniques.get(i);
        }

        return uniqueLocation;
    }

    /**
     * Two locations count as the same transport when the text before their first colon is equal,
     * case included.
     */
    private boolean knownTransport(List knownTransports, String location)
    {
        String _scheme = getScheme(location);
        for (Iterator it = knownTransports.iterator(); it.hasNext();)
        {
            if (_scheme.equals(getScheme((String) it.next())))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the text before the first colon, or the whole string when there is none; "jms:queue"
     * gives "jms". Case is kept, so "HTTP:x" gives "HTTP".
     */
    private String getScheme(String location)
    {
        int _colon = location.indexOf(':');
        return (_colon < 0) ? location : location.substring(0, _colon);
    }

    /**
     * Maps each address to its location URI one to one, keeping order and repeats.
     */
    private String[] getAllSOAPLocations(SOAPAddress[] addrs)
    {
        String[] locations = new String[addrs.length];
        for (int i = 0; i < addrs.length; i++)
        {
            locations[i] = addrs[i].getLocationURI();
        }
        return locations;
    }

    private String[] getAllSOAPLocations(ExtensibilityElement[] elements)
    {
        return getAllSOAPLocations(getSOAPAddresses(elements));
    }

    /**
     * Filters with instanceof, so elements of other extension types are dropped without logging.
     */
    private SOAPAddress[] getSOAPAddresses(ExtensibilityElement[] elements)
    {
        List addrs = new ArrayList();
        for (int i = 0; i < elements.length; i++)
        {
            if (elements[i] instanceof SOAPAddress)
            {
                addrs.add(elements[i]);
            }
        }
        int numAddrs = addrs.size();
        SOAPAddress[] theAddrs = new SOAPAddress[numAddrs];
        for (int i = 0; i < numAddrs; i++)
        {
            theAddrs[i] = (SOAPAddress) addrs.get(i);
        }
        return theAddrs;
    }

    private ExtensibilityElement[] getExtensibilityElements(Port port)
    {
        return getAllExtensibilityElements(new Port[]{port});
    }

    /**
     * Concatenates each port's extensibility elements in port order; the debug log reports the
     * total.
     */
    private ExtensibilityElement[] getAllExtensibilityElements(Port[] ports)
    {
        List elements = new ArrayList();
        for (int i = 0; i < ports.length; i++)
        {
            elements.addAll(elements.size(), ports[i].getExtensibilityElements());
        }
        int numElements = elements.size();
        ExtensibilityElement[] theElements = new ExtensibilityElement[numElements];
        for (int x = 0; x < numElements; x++)
        {
            theElements[x] = (ExtensibilityElement) elements.get(x);
        }
        if (logger.isDebugEnabled())
        {
            logger.debug("Got " + theElements.length + " Extensibility Elements ");
        }
        return theElements;
    }

    /**
     * Copies the service's ports in the iteration order of its port map.
     */
    private Port[] getPorts(Service service)
    {
        List thePorts = new ArrayList();
        Map thePortsMap = service.getPorts();
        if (logger.isDebugEnabled())
        {
            logger.debug("Got a service with " + thePortsMap.size() + " ports");
        }
        Iterator it = thePortsMap.values().iterator();

        while (it.hasNext())
        {
            Port thePort = (Port) it.next();
            if (logger.isDebugEnabled())
            {
                logger.debug(" Got a port " + thePort.getName());
            }
            thePorts.add(thePort);
        }
        int numPorts = thePorts.size();
        Port[] ports = new Port[numPorts];
        for (int x = 0; x < numPorts; x++)
        {
            ports[x] = (Port) thePorts.get(x);
        }

        if (logger.isDebugEnabled())
        {
            logger.debug("Got " + ports.length + " ports ");
        }
        return ports;
    }

    private Port[] getAllPorts(Service[] services)
    {
        List thePorts = new ArrayList();
        for (int i = 0; i < services.length; i++)
        {
            Port[] ports = getPorts(services[i]);
            for (int j = 0; j < ports.length; j++)
            {
                thePorts.add(ports[j]);
            }
        }
        int numPorts = thePorts.size();
        Port[] ports = new Port[numPorts];
        for (int x = 0; x < numPorts; x++)
        {
            ports[x] = (Port) thePorts.get(x);
        }

        if (logger.isDebugEnabled())
        {
            logger.debug("Got " + ports.length + " ports ");
        }
        return ports;
    }

    /**
     * The order follows the definition's services map; the loop stops at the map size or when the
     * iterator runs out, whichever comes first.
     */
    private Service[] getAllServices(Definition definition)
    {
        Map servicesMap = definition.getServices();

        int numServices = servicesMap.size();

        Iterator it = servicesMap.values().iterator();
        Service[] services = new Service[numServices];

        for (int i = 0; i < numServices && it.hasNext(); i++)
        {
            services[i] = (Service) it.next();
        }

        if (logger.isDebugEnabled())
        {
            logger.debug("Got " + services.length + " services ");
        }
        return services;
    }

    /**
     * Flattens the SOAP addresses of all the service's ports. Repeats within one port are dropped,
     * but the same address on two ports appears twice.
     */
    private String[] getExistingEndpoints(Service service)
    {
        Port[] ports = getPorts(service);
        List theEndpoints = new Vector();

        for (int i = 0; i < ports.length; i++)
        {
            String[] addrs = getExistingEndpoints(ports[i]);
            // flatten the array
            for (int x = 0; x < addrs.length; x++)
            {
                theEndpoints.add(addrs[x]);
            }
        }
        int numEndpoints = theEndpoints.size();
        String[] endpoints = new String[numEndpoints];
        for (int i = 0; i < numEndpoints; i++)
        {
            endpoints[i] = (String) theEndpoints.get(i);
        }
        return endpoints;
    }

    private String[] getExistingEndpoints(Port port)
    {
        ExtensibilityElement[] elements =
            getAllExtensibilityElements(new Port[]{port});
        Vector theEndPoints = getSOAPAddressesFromExtElements(elements);

        return soapAddressToString(theEndPoints);
    }

    private String[] getExistingEndpoints(ExtensibilityElement[] elements)
    {
        Vector theEndPoints = getSOAPAddressesFromExtElements(elements);

        return soapAddressToString(theEndPoints);
    }

    /**
     * The vector must hold only Strings, as getSOAPAddressesFromExtElements builds it.
     */
    private String[] soapAddressToString(Vector theEndPoints)
    {
        String[] endPoints = new String[theEndPoints.size()];
        for (int x = 0; x < theEndPoints.size(); x++)
        {
            endPoints[x] = (String) theEndPoints.get(x);
        }
        return endPoints;
    }

    /**
     * Returns location URIs rather than SOAPAddress objects, deduplicated in first-seen order.
     * Other element types fail the cast and are skipped.
     */
    private Vector getSOAPAddressesFromExtElements(ExtensibilityElement[] elements)
    {
        Vector theEndPoints = new Vector();
        for (int i = 0; i < elements.length; i++)
        {
            try
            {
                SOAPAddress addr = (SOAPAddress) elements[i];
                if (logger.isDebugEnabled())
                {
                    logger.debug("Got Endpoint " + addr.getLocationURI());
                }
                if (!theEndPoints.contains(addr.getLocationURI()))
                {
                    theEndPoints.add(addr.getLocationURI());
                }
            }
            catch (ClassCastException ccex)
            {
                // just discard
                if (logger.isDebugEnabled())
                {
                    logger.debug("Found an Entensibility element other than a SOAP Address");
                }
            }
        }
        return theEndPoints;
    }

    private void changeEndpointToHttps(SOAPAddress addr)
    {
        changeEndpointTransport(addr, "https");
    }

    private void changeEndpointToHttp(SOAPAddress addr)
    {
        changeEndpointTransport(addr, "http");
    }

    private void changeEndpointToJms(SOAPAddress addr, String metadata)
    {
        String endpoint = "jms:" + metadata;
        addr.setLocationURI(endpoint);
    }

    private void changeEndpointTransport(SOAPAddress addr, String newTransport)
    {
        String endpoint = addr.getLocationURI();
        int location = endpoint.indexOf(':');
        String newEndpoint = newTransport + endpoint.substring(location);
        addr.setLocationURI(newEndpoint);
    }

    private void addHttpTransportPort(Service service, Port theOriginalPort,
                                      int numGenerated, String appName)
    {
        addTransportPort(service, theOriginalPort, numGenerated, "http", false,
            appName);
    }

    private void addHttpsTransportPort(Service service, Port theOriginalPort,
                                       int numGenerated, String appName)
    {
        addTransportPort(service, theOriginalPort, numGenerated, "https", false,
            appName);
    }

    private void addJmsTransportPort(Service service, Port theOriginalPort,
                                     int numGenerated, String metadata,
                                     String appName)
    {
        addTransportPort(service, theOriginalPort, numGenerated, "jms:" + metadata, true, appName);
    }

    private void addTransportPort(Service service, Port theOriginalPort,
                                  int numGenerated, String transport,
                                  boolean replaceURL, String appName)
    {
        Port[] ports = new Port[] {theOriginalPort};

        // copy the port, skipping the extensibility elements
        Port newPort = new PortImpl();
        newPort.setName(theOriginalPort.getName() + numGenerated);
        newPort.setBinding(theOriginalPort.getBinding());
        newPort.setDocumentationElement(theOriginalPort.getDocumentationElement());
        // The port is attached to the service before its address is set; the same object receives
        // the address afterwards.
        service.addPort(newPort);

        ExtensibilityElement[] elements = getAllExtensibilityElements(ports);
        Vector theEndPoints = new Vector();
        String[] endpoints = transportMgr.getEndpoints(appName);
        // getEndpointForTransport never returns null, so the endpoint found here is the one kept,
        // and each SOAP address of the original port adds that same value only once.
        String endpoint = getEndpointForTransport(endpoints, transport, appName);
        for (int i = 0; i < elements.length; i++)
        {
            try
            {
                SOAPAddress addr = (SOAPAddress) elements[i];
                if (logger.isDebugEnabled())
                {
                    logger.debug("Got Endpoint " + addr.getLocationURI());
                }
                if (endpoint == null)
                {
                    endpoint = addr.getLocationURI();
                }
                if (!theEndPoints.contains(endpoint))
                {
                    theEndPoints.add(endpoint);
                }
            }
            catch (ClassCastException ccex)
            {
                // just discard
                if (logger.isDebugEnabled())
                {
                    logger.debug("Found an Entensibility element other than a SOAP Address");
                }
            }
        }

        // If the original port has no SOAP address, as with a synthetic port from
        // handleTransportsAndGetEndpoints, the list is still empty here, so one address is added
        // directly.
        if (theEndPoints.size() == 0)
        {
            // edge case where no soap transports originally
            // i.e. smtp
            if (replaceURL)
            {
                theEndPoints.add(transport);
            }
            else
            {
                theEndPoints.add(endpoint);
            }
        }

        for (int x = 0; x < theEndPoints.size(); x++)
        {
            String theEndpoint = (String) theEndPoints.get(x);
            // For JMS, replaceURL makes the address the transport text itself, "jms:" plus
            // metadata, whatever was looked up above.
            if (!replaceURL)
            {
                // Re-applies the scheme: the endpoint already starts with this transport or was
                // built from it, so with "http" an endpoint "http:e" stays "http:e".
                theEndpoint =
                        transport + theEndpoint.substring(theEndpoint.indexOf(":"));
            }
            else
            {
                theEndpoint = transport;
            }
            setSOAPAddress(newPort, theEndpoint);
        }
    }

    /**
     * Appends a new SOAP address element to the port; any existing addresses are kept.
     */
    private void setSOAPAddress(Port port, String endpoint)
    {
        SOAPAddress _address = new SOAPAddressImpl();
        _address.setLocationURI(endpoint);
        port.addExtensibilityElement((ExtensibilityElement) _address);
    }

    private void checkForHttpListener()
        throws TransportException
    {
        if (transportMgr.getTransportByName("HTTP transport") == null)
        {
            transportMgr.startTransport("HTTP transport");
        }
    }

    private void checkForHttpsListener()
        throws TransportException
    {
        if (transportMgr.getTransportByName("HTTPS transport") == null)
        {
            transportMgr.startTransport("HTTPS transport");
        }
    }

    private boolean arePortsEqual(Port portA, Port portB)
    {
        Binding bindingA = portA.getBinding();
        Binding bindingB = portB.getBinding();
        // if two ports use the same binding, then they invoke the same Web Service
        if ((bindingA.getQName().getLocalPart().equals(bindingB.getQName().getLocalPart()))
            && (bindingA.getQName().getNamespaceURI().equals(bindingB.getQName().getNamespaceURI())))
        {
            return true;
        }
        return false;
    }

    private void checkForJmsListener(String transport)
        throws TransportException
    {
        if (transportMgr.getTransportByName(transport) == null)
        {
            transportMgr.startTransport(transport);
        }
    }

    /**
     * Serializes the whole definition over the file at location, replacing its contents with
     * FileWriter's platform default charset. The writer is closed even if serialization fails.
     */
    private void writeWSDL(Definition wsdlDef, String location)
        throws WSDLException, IOException
    {
        WSDLWriter wsdlWriter = WSDLFactory.newInstance().newWSDLWriter();
        Writer writer = new FileWriter(location, /*append*/false);
        try
        {
            wsdlWriter.writeWSDL(wsdlDef, writer);
        }
        finally
        {
            writer.close();
        }
    }

    /**
     * Public. Replaces each SOAP address whose location parses as a java.net.URL with the
     * transport manager's endpoint for the same protocol. When the manager has none, it uses
     * protocol, "://", the host, "/ccx/" and appName. The whole location, path included, is
     * replaced.
     */
    public void convertEndpointsToCurrentHost(Service[] services,
                                              Port[] ports,
                                              ExtensibilityElement[] elements,
                                              String appName)
    {

        transportMgr.getHost();

        int numGenerated = 0;
        for (int i = 0; i < elements.length; i++)
        {
            try
            {
                // get the current address for port
                SOAPAddress addr = (SOAPAddress) elements[i];

                // rewrite endpoints to the current host
                try
                {
                    // A scheme with no URL handler makes this throw MalformedURLException, so that
                    // address keeps its value.
                    URL tmpAddr = new URL(addr.getLocationURI());
                    // check for https / http endpoints and set accordingly
                    String[] endpoints = transportMgr.getEndpoints(appName);
                    String protocol = tmpAddr.getProtocol();
                    String endpoint =
                        getEndpointForTransport(endpoints, protocol, appName);
                    if (endpoint == null)
                    {
                        endpoint = addr.getLocationURI();
                    }
                    addr.setLocationURI(endpoint);
                }
                catch (MalformedURLException ex)
                {
                    // locations that are not URLs are left unchanged
                }
            }
            catch (ClassCastException ccex)
            {
                // just discard
                if (logger.isDebugEnabled())
                {
                    logger.debug("Found an Entensibility element other than a SOAP Address");
                }
            }
        }

    }

    /**
     * Picks the last entry that starts with the transport followed by a colon, skipping null
     * entries, so "http:e1" and "https:e2" give "https:e2" for "https". With no match, it builds
     * transport + "://" + host + "/ccx/" + appName, so the result is never null.
     */
    public String getEndpointForTransport(String [] endpoints, String transport, String appName)
    {

        String endpoint = null;

        for (int i = 0; i < endpoints.length; i++)
        {
            if (endpoints[i] != null)
            {
                if (endpoints[i].startsWith(transport + ":"))
                {
                    endpoint = endpoints[i];
                }
            }

        }
        if (endpoint == null)
        {
            endpoint = transport + "://" + transportMgr.getHost() + "/ccx/" + appName;
        }
        return endpoint;
    }
}
