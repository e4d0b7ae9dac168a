/*
 * Reads and writes the server's configuration on behalf of remote callers: the server config, each
 * application's application and deployment descriptors, transport listener definitions, target
 * provider definitions, integrations, template lists, and the log4j and JAAS configuration files.
 * init must run first, because it reads the module ids and template file names from the context's
 * init params and looks up the collaborating modules that every other method uses. Each store
 * operation reads the current object from a ConfigStore, changes it, saves it, writes the store
 * and logs the caller's name, then usually pushes the change into the live module. Most public
 * methods are synchronized on the instance so these read-modify-write sequences don't interleave,
 * but the template, log and realm methods are not.
 */
package com.jalmedex.capeconnect.services.config;

import com.jalmedex.capeconnect.application.CallContextFactory;
import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.application.config.ApplicationDescriptor;
import com.jalmedex.capeconnect.application.config.DeploymentDescriptor;
import com.jalmedex.capeconnect.configstore.ConfigStore;
import com.jalmedex.capeconnect.configstore.ConfigStoreException;
import com.jalmedex.capeconnect.integration.Integration;
import com.jalmedex.capeconnect.integration.IntegrationRegistry;
import com.jalmedex.capeconnect.integration.IntegrationRegistryParams;
import com.jalmedex.capeconnect.module.ModuleRegistry;
import com.jalmedex.capeconnect.server.ServerConfig;
import com.jalmedex.capeconnect.target.TargetManager;
import com.jalmedex.capeconnect.target.TargetManagerParams;
import com.jalmedex.capeconnect.target.TargetProviderDefinition;
import com.jalmedex.capeconnect.transport.TransportListener;
import com.jalmedex.capeconnect.transport.manager.TransportListenerDefinition;
import com.jalmedex.capeconnect.transport.manager.TransportManager;
import com.jalmedex.capeconnect.transport.manager.TransportManagerParams;
import com.jalmedex.capeconnect.wscontainer.IWSContainer;
import com.jalmedex.capeconnect.wscontainer.WSContainerException;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.FileUtils;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Map;

import javax.xml.rpc.ServiceException;
import javax.xml.rpc.server.ServiceLifecycle;

/**
 * ConfigService Implementation.
 */
public class ConfigServiceImpl implements ConfigService, ServiceLifecycle {

    /**
     * Both the logger and the message bundle are keyed on the ConfigService interface class, so
     * log categories and message keys are shared with the interface.
     */
    private static final Logger logger = LogControl.getLogger(ConfigService.class);
    private static final I18NHelper resources = I18NHelper.getInstance(ConfigService.class);
    /**
     * The value of this system property is parsed as a URL by the log settings methods, not used
     * as a plain path.
     */
    private static final String LOG4J_CONFIG_PROPERTY = "log4j.configuration";
    /**
     * Unlike the log4j property, this value is used directly as a file path.
     */
    private static final String JAAS_CONFIG_PROPERTY = "java.security.auth.login.config";

    // init param names
    private static final String PROP_INTEGRATION_REG_NAME = "integration.module.name";
    /**
     * Keys looked up in the context's init-param map during init; a missing key leaves the
     * matching field null.
     */
    private static final String PROP_TARGET_MANAGER_NAME = "targetmgr.module.name";
    private static final String PROP_TRANSPORT_MANAGER_NAME = "transportmgr.module.name";
    private static final String PROP_WSCONTAINER_NAME = "wscontainer.module.name";
    private static final String PROP_TEMPLATES_DIR = "templates.dir";
    private static final String PROP_INTERCEPTOR_TEMPLATE = "interceptor.template";
    private static final String PROP_TARGET_TEMPLATE = "target.template";
    private static final String PROP_TRANSPORT_TEMPLATE = "transport.template";

    // names of root objects
    private static final String INTERCEPTOR_OBJECT_ROOT = "interceptors";
    /**
     * Root object names looked up in the template stores; each is paired with the wrapper class
     * whose array field receives the entries.
     */
    private static final String TARGETS_OBJECT_ROOT = "targetProviders";
    private static final String TRANSPORTS_OBJECT_ROOT = "transports";


    // dependencies
    private ConfigStore configStore;
    /**
     * Resolved from the module registry in init and shared by all methods.
     */
    private IntegrationRegistry integrationReg;
    private ModuleRegistry registry;
    private IWSContainer wscontainer;
    private TransportManager transportMgr;
    private TargetManager targetMgr;

    // init params
    private String integrationRegId;
    /**
     * Each module id also serves as the ConfigStore key under which that module's parameter object
     * is saved.
     */
    private String targetMgrId;
    private String transportMgrId;

    /**
     * Absolute template directory built in init; the three template fields below are file names
     * resolved against it.
     */
    private String templatesDir;
    private String interceptorTemplate;
    private String targetTemplate;
    private String transportTemplate;

    /**
     * The context must be a ServerApplicationContext, or the cast throws ClassCastException before
     * any field is set.
     */
    public synchronized void init(Object context) throws javax.xml.rpc.ServiceException {
        ServerApplicationContext _context = (ServerApplicationContext) context;
        Map _params = _context.getInitParams();

        // get module ids
        integrationRegId = (String) _params.get(PROP_INTEGRATION_REG_NAME);
        targetMgrId = (String) _params.get(PROP_TARGET_MANAGER_NAME);
        transportMgrId = (String) _params.get(PROP_TRANSPORT_MANAGER_NAME);

        registry = _context.getModuleRegistry();
        // The config store is always looked up under the fixed module name, not an init param.
        configStore = (ConfigStore) registry.getModule("ConfigStore");

        integrationReg = (IntegrationRegistry) registry.getModule(integrationRegId);
        // The container's module id is used only here, so it is not kept in a field.
        wscontainer = (IWSContainer) registry.getModule((String) _params.get(PROP_WSCONTAINER_NAME));
        targetMgr = (TargetManager) registry.getModule(targetMgrId);
        transportMgr = (TransportManager) registry.getModule(transportMgrId);

        // With home dir /srv/cc and templates.dir "templates" this gives /srv/cc/templates; a
        // missing templates.dir param concatenates as the text "null".
        templatesDir = registry.getHomeDir() + File.separator + (String)_params.get(PROP_TEMPLATES_DIR);
        interceptorTemplate = (String) _params.get(PROP_INTERCEPTOR_TEMPLATE);
        targetTemplate = (String) _params.get(PROP_TARGET_TEMPLATE);
        transportTemplate = (String) _params.get(PROP_TRANSPORT_TEMPLATE);
    }


    /**
     * Drops the registry, store, container and manager references; the integration registry
     * reference and the init-param strings are left as they are.
     */
    public synchronized void destroy() {
        registry = null;
        configStore = null;
        wscontainer = null;
        targetMgr = null;
        transportMgr = null;
    }


    // Server Config


    /**
     * Get the server config
     */
    public synchronized ServerConfig getServerConfig() throws ConfigServiceException {
        try {
            // The server config lives in the shared store under the fixed key "ServerConfig".
            return (ServerConfig) configStore.getObject("ServerConfig", ServerConfig.class);
        } catch (ConfigStoreException e) {
            throw new ConfigServiceException(resources.msg("configsvc.error.get.serverconfig", e.getLocalizedMessage()));
        }
    }

    /**
     * Store the server config.
     */
    public synchronized void  storeServerConfig(ServerConfig serverConfig) throws ConfigServiceException {
        try {
            configStore.saveObject("ServerConfig", serverConfig);
            // write follows saveObject so the updated object is persisted; every store and remove
            // method below repeats this save-then-write pair before logging.
            configStore.write();
            logger.info(resources.msg("configsvc.info.store.svrcfg", getPrincipal()));
        } catch (ConfigStoreException e) {
            throw new ConfigServiceException(resources.msg("configsvc.error.store.serverconfig", e.getLocalizedMessage()));
        }
    }

    // Application Descriptors

    /**
     * Get the application descriptor for the application
     */
    public synchronized ApplicationDescriptor getApplicationDescriptor(String appName) throws ConfigServiceException {
        // The checks below throw inside the try, so the catch rewraps them and the caller gets the
        // generic get.desc message with the specific reason as its argument.
        try {
            if (appName == null || "".equals(appName))
                throw new ConfigServiceException(resources.msg("configsvc.no.param"));

            // The application directory must exist before the descriptor store is opened, so an
            // unknown name is reported as such.
            File _wsdir = wscontainer.getAppDirectoryFor(appName);
            if (!_wsdir.exists())
                throw new ConfigServiceException(resources.msg("configsvc.error.unknown.app", appName));

            // Each application has its own descriptor file, opened as a fresh ConfigStore on every
            // call with "ws-application" as the root object.
            ConfigStore _store = ConfigStore.getConfigStore(getApplicationDescURL(appName));
            return (ApplicationDescriptor) _store.getObject("ws-application", ApplicationDescriptor.class);
        } catch (Exception e) {
            throw new ConfigServiceException(resources.msg("configsvc.error.get.desc", appName, e.getLocalizedMessage()));
        }
    }

    /**
     * Store the application descriptor for the application.
     */
    public synchronized void storeApplicationDescriptor(String appName, ApplicationDescriptor descriptor, boolean reload) throws ConfigServiceException {
        // Unlike the getter, this method does not check appName or the application directory
        // before writing.
        try {
            ConfigStore _store = ConfigStore.getConfigStore(getApplicationDescURL(appName));
            _store.saveObject("ws-application", descriptor);
            _store.write();
            logger.info(resources.msg("configsvc.info.store.appdesc", getPrincipal(), appName));
            // The container reloads only after the write, so it reads the descriptor just saved.
            if (reload) wscontainer.loadApplication(appName);
        } catch(WSContainerException wse) {
            throw new ConfigServiceException(resources.msg("configsvc.error.reload.app", appName, wse.getLocalizedMessage()), wse);
        }catch(Exception urle) {
            throw new ConfigServiceException(resources.msg("configsvc.error.store.appdesc", appName, urle.getLocalizedMessage()), urle);
        }
    }

    /**
     * Get the deployment descriptor for the application
     */
    public synchronized DeploymentDescriptor getDeploymentDescriptor(String appName) throws ConfigServiceException {
        // Same steps as getApplicationDescriptor, but reading the deployment descriptor file and
        // its "ws-deployment" root.
        try {
            if (appName == null || "".equals(appName))
                throw new ConfigServiceException(resources.msg("configsvc.no.param"));

            File _wsdir = wscontainer.getAppDirectoryFor(appName);
            if (!_wsdir.exists())
                throw new ConfigServiceException(resources.msg("configsvc.error.unknown.app", appName));

            ConfigStore _store = ConfigStore.getConfigStore(getDeploymentDescURL(appName));
            return (DeploymentDescriptor) _store.getObject("ws-deployment", DeploymentDescriptor.class);
        } catch (Exception e) {
            throw new ConfigServiceException(resources.msg("configsvc.error.get.desc", appName, e.getLocalizedMessage()));
        }
    }

    /**
     * Store the deployment descriptor for the application.
     */
    public synchronized void storeDeploymentDescriptor(String appName, DeploymentDescriptor descriptor, boolean reload) throws ConfigServiceException {
        try {
            ConfigStore _store = ConfigStore.getConfigStore(getDeploymentDescURL(appName));
            _store.saveObject("ws-deployment", descriptor);
            _store.write();
            logger.info(resources.msg("configsvc.info.store.depldesc", getPrincipal(), appName));
            // As with application descriptors, the reload happens only after the descriptor is
            // written.
            if (reload) wscontainer.loadApplication(appName);
        }catch(WSContainerException wse) {
            throw new ConfigServiceException(resources.msg("configsvc.error.reload.app", appName, wse.getLocalizedMessage()), wse);
        } catch (Exception e) {
            throw new ConfigServiceException(resources.msg("configsvc.error.store.depldesc", appName, e.getLocalizedMessage()));
        }
    }

    /**
     * Get a transport listener definition from the registry.
     *
     * @throws ConfigServiceException
     */
    public synchronized TransportListenerDefinition getTransportListenerDefinition(String name) throws ConfigServiceException {
        // A null or empty name is rejected before the store is touched.
        if (name != null && !"".equals(name)) {
            try {
                // The transport manager's parameters are read from the store on every call, so the
                // result reflects the last write.
                TransportManagerParams _params = (TransportManagerParams) configStore.getObject(transportMgrId, TransportManagerParams.class);
                return _params.getTransportDefByName(name);
            } catch (ConfigStoreException e) {
                throw new ConfigServiceException(resources.msg("configsvc.error.get.transportdef", name, e.getLocalizedMessage()));
            }
        } else {
            throw new ConfigServiceException(resources.msg("configsvc.no.param"));
        }
    }

    /**
     * Get a list of all transport listeners
     *
     * @throws ConfigServiceException
     */
    public synchronized TransportInfo[] getTransportList() throws ConfigServiceException {
        // Builds one TransportInfo per stored definition and adds the live started state when the
        // manager knows the transport.
        try {
            TransportManagerParams _params = (TransportManagerParams) configStore.getObject(transportMgrId, TransportManagerParams.class);
            TransportListenerDefinition[] _defs = _params.getTransportDefs();

            ArrayList _list = new ArrayList();
            for (int i=0; i<_defs.length; i++) {
                TransportInfo _info = new TransportInfo();
                _info.setDescription(_defs[i].getDescription());
                _info.setEnabled(_defs[i].isEnabled());
                _info.setName(_defs[i].getName());
                _info.setType(_defs[i].getType());
                // If no transport manager was found at init, or a definition has no loaded
                // listener, started is left at its default. For stored "http" and "jms" where only
                // "http" is loaded, only the http entry gets a started value from a listener.
                if (transportMgr != null) {
                    TransportListener _listener = transportMgr.getTransportByName(_defs[i].getName());
                    if (_listener != null) _info.setStarted(_listener.isStarted());
                }
                _list.add(_info);
            }
            // Passing a correctly sized array makes toArray fill and return it with the
            // TransportInfo element type.
            return (TransportInfo[]) _list.toArray(new TransportInfo[_list.size()]);
        } catch (ConfigStoreException e) {
            throw new ConfigServiceException(resources.msg("configsvc.error.get.transportlist", e.getLocalizedMessage()));
        }
    }

    /**
     * Get the list of transport templates
     *
     * @throws ConfigServiceException
     */
    public TransportListenerDefinition[] getTransportTemplates() throws ConfigServiceException {
        // Not synchronized; each call opens a new store on the transport template file in
        // templatesDir.
        try {
            ConfigStore _templates = ConfigStore.getConfigStore(getTemplateURL(transportTemplate));
            TransportDefWrapper _wrapper = (TransportDefWrapper) _templates.getObject(TRANSPORTS_OBJECT_ROOT, TransportDefWrapper.class);
            // The wrapper class only gives getObject a type to fill; its array is returned as is.
            return _wrapper.transport;
        }  catch (Exception e) {
            throw new ConfigServiceException(resources.msg("configsvc.error.get.transporttemp", e.getLocalizedMessage()));
        }
    }

    /**
     * Remove an existing transport listener definition from the registry.
     */
    public synchronized void removeTransportListenerDefinition(TransportListenerDefinition transportListenerDefinition) throws ConfigServiceException {
        if (transportListenerDefinition == null)
            throw new ConfigServiceException(resources.msg("configsvc.no.param"));

        // The transport is removed from the running manager before the stored list is changed; if
        // the store step then fails, the listener is already out of the active list while its
        // definition stays stored.
        try {
            // remove transport from active list
            transportMgr.removeTransport(transportListenerDefinition);

            // get transport def list
            TransportManagerParams _params = (TransportManagerParams) configStore.getObject(transportMgrId, TransportManagerParams.class);
            _params.removeTransportDef(transportListenerDefinition);
            configStore.saveObject(transportMgrId, _params);
            configStore.write();
            logger.info(resources.msg("configsvc.info.remove.transportdef", getPrincipal(), transportListenerDefinition.getName()));
        } catch (Exception e) {
            // Any failure, including one from the manager, is reported with the definition's name.
            throw new ConfigServiceException(resources.msg("configsvc.error.remove.transportdef", transportListenerDefinition.getName(), e.getLocalizedMessage()));
        }

    }

    /**
     * Store an transport listener runtime info into the registry.
     */
    public synchronized void storeTransportListenerDefinition(TransportListenerDefinition transportListenerDefinition) throws ConfigServiceException {

        // The order here is the reverse of removal: the definition is persisted first and only
        // then loaded into the manager.
        if (transportListenerDefinition == null)
            throw new ConfigServiceException(resources.msg("configsvc.no.param"));

        String _name = transportListenerDefinition.getName();

        try {
            // get def list
            TransportManagerParams _params = (TransportManagerParams) configStore.getObject(transportMgrId, TransportManagerParams.class);
            _params.storeTransportDef(transportListenerDefinition);
            configStore.saveObject(transportMgrId, _params);
            configStore.write();

            logger.info(resources.msg("configsvc.info.store.transportdef", getPrincipal(), _name));

            // load transport.
            transportMgr.loadTransport(transportListenerDefinition);
            logger.info("Store transport " + _name + " completed.");
        } catch (Exception e) {
            // Some exceptions carry no message; in that case e.toString() is used so the error
            // still names the exception class.
            logger.info("Exception while store transport: " + e.toString());
            String strError = e.getLocalizedMessage();
            if (strError == null || strError.trim().length() < 1)
                strError = e.toString();
            throw new ConfigServiceException(resources.msg("configsvc.error.store.transportdef", _name, strError));
        }


    }


    /**
     *  Get a target provider definition from the registry.
     * @param name The name of the adapter
     * @throws ConfigServiceException
     *
     */
    public synchronized TargetProviderDefinition getTargetProviderDefinition(String name) throws ConfigServiceException {
        // Null or empty names are rejected; otherwise the definition is looked up in parameters
        // read fresh from the store under targetMgrId.
        if (name != null && !"".equals(name)) {
            try {
                TargetManagerParams _params = (TargetManagerParams) configStore.getObject(targetMgrId, TargetManagerParams.class);
                return _params.getTargetProviderDefByName(name);
            } catch (ConfigStoreException e) {
                throw new ConfigServiceException(resources.msg("configsvc.error.get.targetdef", name, e.getLocalizedMessage()));
            }
        } else {
            throw new ConfigServiceException(resources.msg("configsvc.no.param"));
        }
    }

    /**
     * Get a list of all target providers.
     *
     * @throws ConfigServiceException
     */
    public synchronized TargetProviderDefinition[] getTargetProviderList() throws ConfigServiceException {
        // Returns the stored definitions directly; unlike the transport list, no runtime state is
        // added.
        try {
            TargetManagerParams _params = (TargetManagerParams) configStore.getObject(targetMgrId, TargetManagerParams.class);
            return _params.getAdapterDefs();
        } catch (ConfigStoreException e) {
            throw new ConfigServiceException(resources.msg("configsvc.error.get.targetlist", e.getLocalizedMessage()));
        }

    }


    /**
     * Get the list of target provider templates
     *
     * @throws ConfigServiceException
     */
    public TargetProviderDefinition[] getTargetProviderTemplates() throws ConfigServiceException {
        // Not synchronized; opens the target template file and returns the array from the
        // targetProviders root.
        try {
            ConfigStore _templates = ConfigStore.getConfigStore(getTemplateURL(targetTemplate));
            TargetProviderDefWrapper _wrapper = (TargetProviderDefWrapper) _templates.getObject(TARGETS_OBJECT_ROOT, TargetProviderDefWrapper.class);
            return _wrapper.target;
        } catch (Exception e) {
            throw new ConfigServiceException(resources.msg("configsvc.error.get.targetttemp", e.getLocalizedMessage()));
        }
    }

    /**
     *  Remove an existing target provider definition from the registry.
     *
     * @param targetProviderDefinition The target provider definition.
     */
    public synchronized void removeTargetProviderDefinition(TargetProviderDefinition targetProviderDefinition) throws ConfigServiceException {
        if (targetProviderDefinition == null)
            throw new ConfigServiceException(resources.msg("configsvc.no.param"));

        // Here the store is updated first and the live target manager second, the reverse of
        // transport removal.
        try {
            // get def list
            TargetManagerParams _params = (TargetManagerParams) configStore.getObject(targetMgrId, TargetManagerParams.class);
            _params.removeTargetProviderDef(targetProviderDefinition);
            configStore.saveObject(targetMgrId, _params);
            configStore.write();
            logger.info(resources.msg("configsvc.info.remove.targetdef", getPrincipal(), targetProviderDefinition.getTargetName()));

            // remove from the registry
            targetMgr.remove(targetProviderDefinition);
        } catch (Exception e) {
            throw new ConfigServiceException(resources.msg("configsvc.error.remove.targetdef", targetProviderDefinition.getTargetName(), e.getLocalizedMessage()));
        }
    }

    /**
     * Store a target provider runtime info into the registry.
     *
     * @param aDefinition Target provider definition.
     */
    public synchronized void storeTargetProviderDefinition(TargetProviderDefinition aDefinition) throws ConfigServiceException {
        if (aDefinition == null)
            throw new ConfigServiceException(resources.msg("configsvc.no.param"));

        // The target name is read before the try so the catch can include it in the error message.
        String _name = aDefinition.getTargetName();

        try {

            // get def list
            TargetManagerParams _params = (TargetManagerParams) configStore.getObject(targetMgrId, TargetManagerParams.class);
            _params.storeTargetProviderDef(aDefinition);
            configStore.saveObject(targetMgrId, _params);
            configStore.write();

            logger.info(resources.msg("configsvc.info.store.targetdef", getPrincipal(), _name));

            // update registry
            targetMgr.load(aDefinition);
            // The container is told about the changed provider only after the target manager has
            // loaded the new definition.
            wscontainer.targetProviderChanged(_name);
            
        } catch (Exception e) {
            throw new ConfigServiceException(resources.msg("configsvc.error.store.targetdef", _name, e.getLocalizedMessage()));
        }

    }


    /**
     * Get an array of all registered integrations
     *
     * @throws ConfigServiceException
     */
    public synchronized Integration[] getIntegrations() throws ConfigServiceException {
        try {
            IntegrationRegistryParams _params = (IntegrationRegistryParams) configStore.getObject(integrationRegId, IntegrationRegistryParams.class);
            return _params.getIntegrations();
        } catch (ConfigStoreException e) {
            throw new ConfigServiceException(resources.msg("configsvc.error.get.intdef", e.getLocalizedMessage()));
        }
    }

    /**
     * Store an array of registered integrations.
     */
    public synchronized void storeIntegrations(Integration[] integrations) throws ConfigServiceException {
        // The whole stored integration array is replaced by the given one; only
        // ConfigStoreException is wrapped, so other failures reach the caller unchanged.
        try {
            IntegrationRegistryParams _params = (IntegrationRegistryParams) configStore.getObject(integrationRegId, IntegrationRegistryParams.class);
            _params.setIntegrations(integrations);
            configStore.saveObject(integrationRegId, _params);
            configStore.write();

            logger.info(resources.msg("configsvc.info.store.integrations", getPrincipal()));

            // loadIntegrations reads from the config store, so it must run after write to see the
            // new array.
            integrationReg.loadIntegrations(); // reload registry from configstore
        } catch (ConfigStoreException e) {
            throw new ConfigServiceException(resources.msg("configsvc.error.store.intdef", e.getLocalizedMessage()));
        }
    }

    /**
     * Get an array of all available interceptor templates
     *
     * @throws ConfigServiceException
     */
    public InterceptorTemplate[] getInterceptorTemplates() throws ConfigServiceException {
        // Not synchronized; reads the interceptor template file under the interceptors root.
        try {
            ConfigStore _templates = ConfigStore.getConfigStore(getTemplateURL(interceptorTemplate));
            InterceptorTemplateWrapper _wrapper = (InterceptorTemplateWrapper) _templates.getObject(INTERCEPTOR_OBJECT_ROOT, InterceptorTemplateWrapper.class);
            return _wrapper.interceptor;
        } catch (Exception e) {
            throw new ConfigServiceException(resources.msg("configsvc.error.get.targetttemp", e.getLocalizedMessage()));
        }
    }

    /**
     * The log4j property is treated as a URL and only its file part is read, e.g.
     * file:/etc/cc/log4j.xml reads /etc/cc/log4j.xml. A bare path without a scheme fails URL
     * parsing and is wrapped.
     */
    public String getLogSettings() throws ConfigServiceException {
        String _log4j =System.getProperty(LOG4J_CONFIG_PROPERTY);
        if(StringUtils.isNullOrEmpty(_log4j, true))
            throw new ConfigServiceException(resources.msg("configsvc.error.not_available", resources.msg("configsvc.error.property_missing", LOG4J_CONFIG_PROPERTY)));
        try{
            URL _url=new URL(_log4j);
            String _configFile=_url.getFile();
            return readFileContents(_configFile);
        }catch(Exception ex){
            throw new ConfigServiceException(ex.getLocalizedMessage(), ex);
        }

    }

    /**
     * A null or empty settings string leaves the file untouched and returns without error; the
     * property check still runs first.
     */
    public void storeLogSettings(String settings) throws ConfigServiceException {
        String _log4j =System.getProperty(LOG4J_CONFIG_PROPERTY);
        if(StringUtils.isNullOrEmpty(_log4j, true))
            throw new ConfigServiceException(resources.msg("configsvc.error.not_available", resources.msg("configsvc.error.property_missing", LOG4J_CONFIG_PROPERTY)));
        try{
            if(settings != null && !"".equals(settings)){
                URL _url=new URL(_log4j);
                String _configFile=_url.getFile();
                writeFileContents(_configFile, settings);
            }
        }catch(Exception ex){
            throw new ConfigServiceException(ex.getLocalizedMessage(), ex);
        }
    }


    /**
     * Get the contents of the JAAS login configuration file
     * @return The text contents of the realm settings
     * @throws ConfigServiceException if an error occurs
     */
    public String getRealmSettings() throws ConfigServiceException {
        // The JAAS property is a plain path, so it is read directly with no URL parsing.
        String _jaasFile =System.getProperty(JAAS_CONFIG_PROPERTY);
        if(StringUtils.isNullOrEmpty(_jaasFile, true))
            throw new ConfigServiceException(resources.msg("configsvc.error.not_available", resources.msg("configsvc.error.property_missing", JAAS_CONFIG_PROPERTY)));
        try{
            // Only IOException is wrapped here; other runtime failures from reading pass to the
            // caller unchanged.
            return readFileContents(_jaasFile);
        }catch(IOException ex){
            throw new ConfigServiceException(ex.getLocalizedMessage(), ex);
        }
    }

    /**
     * Store the contents of the text into the JAAS login configuration file
     * @param settings The text contents of the realm settings
     * @throws ConfigServiceException if an error occurs
     */
    public void storeRealmSettings(String settings) throws ConfigServiceException {
        // Null or empty settings are ignored, as with storeLogSettings.
        String _jaasFile =System.getProperty(JAAS_CONFIG_PROPERTY);
        if(StringUtils.isNullOrEmpty(_jaasFile, true))
            throw new ConfigServiceException(resources.msg("configsvc.error.not_available", resources.msg("configsvc.error.property_missing", JAAS_CONFIG_PROPERTY)));
        try{
            if(settings != null && !"".equals(settings))
                writeFileContents(_jaasFile, settings);
        }catch(Exception ex){
            throw new ConfigServiceException(ex.getLocalizedMessage(), ex);
        }
    }




    /**
     * Supplies the caller's name for the audit log messages; an empty string stands in when the
     * call has no principal.
     */
    private String getPrincipal() {
        Principal _principal = CallContextFactory.getCurrentContext().getCallerPrincipal();

        if (_principal != null)
            return _principal.getName();
        else
            return "";
    }

    /**
     * Reads the whole file as text.
     */
    private String readFileContents(String fileName) throws IOException{
        return FileUtils.readText(new File(fileName));
    }

    /**
     * Failures are wrapped here with the write.file message; public callers catch that exception
     * and wrap it again with its message.
     */
    private void writeFileContents(String fileName, String contents) throws ConfigServiceException{
        try{
            FileUtils.writeText(contents, new File(fileName));
        }catch(Exception ex){
            throw new ConfigServiceException(resources.msg("configsvc.error.write.file", ex.getLocalizedMessage()), ex);
        }
    }

    /**
     * The container supplies the descriptor file, turned into a URL because
     * ConfigStore.getConfigStore is opened from a URL.
     */
    private URL getApplicationDescURL(String appName) throws MalformedURLException {
        return wscontainer.getAppDescriptorFor(appName).toURL();
    }

    private URL getDeploymentDescURL(String appName) throws MalformedURLException {
        return wscontainer.getDeployDescriptorFor(appName).toURL();
    }


    /**
     * Resolves a template file name against templatesDir, e.g. /srv/cc/templates plus
     * transports.xml gives the URL of /srv/cc/templates/transports.xml.
     */
    private URL getTemplateURL(String templateFile) throws MalformedURLException {
        return new File(templatesDir,templateFile).toURL();
    }


    // helper classes

    public static class TransportDefWrapper {
        /**
         * Holds the entries loaded from the transports root; getTransportTemplates returns this
         * array.
         */
        TransportListenerDefinition transport[];
    }

    public static class TargetProviderDefWrapper {
        /**
         * Holds the entries loaded from the targetProviders root; getTargetProviderTemplates
         * returns this array.
         */
        TargetProviderDefinition target[];
    }

    public static class InterceptorTemplateWrapper {
        /**
         * Holds the entries loaded from the interceptors root; getInterceptorTemplates returns
         * this array.
         */
        InterceptorTemplate interceptor[];
    }

}
