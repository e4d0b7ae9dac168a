package com.jalmedex.capeconnect.call.corba;

import com.jalmedex.capeconnect.api.corba.ILoaderRegistry;
import com.jalmedex.capeconnect.api.corba.naming.ICORBANamingProvider;
import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.appmanager.AppManager;
import com.jalmedex.capeconnect.appmanager.data.AppDetails;
import com.jalmedex.capeconnect.appmanager.data.ServerDetails;
import com.jalmedex.capeconnect.wsmanager.WebServiceManager;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * NamingProviderRegistry - for looking up CORBA naming providers.
 * A naming provider is an implementation of the
 * {@link com.jalmedex.capeconnect.api.corba.naming.ICORBANamingProvider} interface.
 * <p>
 * The ICORBANamingProvider is responsible for looking up CORBA object references
 * of managed servers.
 */
public class NamingProviderRegistry
{
  public final static  String MODULE = "capeconnect.call-corba.NamingProviderRegistry";

  protected final static Logger logger = LogControl.getLogger(MODULE);

  /** The key for getting the info whether a naming provider is kept per application or shared */
  public final static String PROVIDER_PER_APPLICATION_PROPERTY = "com.jalmedex.capeconnect.naming.per_application";

  private final static String KEY_SEPARATOR = "#";

  /**
   * Keys are the server name, or "server#application" when the per-application property is true.
   * Writes go through the synchronized addProvider and deleteProvider.
   */
  final Map providerCache = new HashMap();

  private static NamingProviderRegistry registry;

  /**
   * One buffer is shared by every thread that builds a key, so it is only touched inside a block
   * synchronized on it.
   */
  private final static StringBuffer tempBuffer = new StringBuffer(200);

  private NamingProviderRegistry()
  {
  }

  public static void init() throws CCException
  {
    if (logger.isDebugEnabled()) { logger.debug("NamingProviderRegistry - init"); }
    // Each call replaces the registry and drops every cached provider. Until the first call, the
    // static methods throw IllegalStateException.
    registry = new NamingProviderRegistry();
  }

  /**
   * Add a naming provider instance to the NamingProviderRegistry. This can be used within
   * some other classes initialisation to add the naming provider explicitly. This is only
   * necessary if there is one provider instance which handles lookups for multiple applications.
   * If there is one provider instance per application, or if the provider instance is
   * created via the Web service or application deployment descriptor, then this need not
   * be called.
   * @param appName name of the application for which we are looking up a naming provider
   * @param interfaceName name of the web service being called.
   * @param namingProvider the naming provider to add to the registry.
   */
  public static void addProviderForInterface(String appName, String interfaceName, ICORBANamingProvider namingProvider)
  {
    if (registry == null)
      throw new IllegalStateException("NamingProviderRegistry not initialized");
    ServerDetails server = getServerDetails(appName, interfaceName);
    // The provider is stored under the server name alone. getProvider finds it only when that
    // server's per-application property is not true.
    registry.addProvider(server.getName(), namingProvider);
  }

  /**
   * Get a provider instance for a server by name, with the properties necessary to
   * create the provider instance. If the provider already exists in the cache, then
   * it is returned. Otherwise, a new provider is created and added to the registry.
   * @param serverDetails
   * @param appDetails
   * @return ICORBANamingProvider the CORBA Naming Provider Instance to return for
   * lookups in the CORBA Call class.
   * @throws CCException if CORBA Naming Provider cannot be instantiated
   */
  public static ICORBANamingProvider getProvider(ServerDetails serverDetails, AppDetails appDetails) throws CCException
  {
    if (registry == null)
      throw new IllegalStateException("NamingProviderRegistry not initialized");
    return registry.getProviderInstance(serverDetails, appDetails);
  }

  protected synchronized void addProvider(String serverName, ICORBANamingProvider namingProvider)
  {
    providerCache.put(serverName, namingProvider);
  }

  protected synchronized void deleteProvider(String serverName)
  {
    providerCache.remove(serverName);
  }

  /**
   * Delete a naming provider instance from the NamingProviderRegistry. This can be used when
   * a deployed app is undeployed to clean up.
   * @param appName name of the application being undeployed
   * @param interfaceName name of the web service being undeployed.
   */
  public static void deleteProviderForInterface(String appName, String interfaceName)
  {
    if (registry == null)
      throw new IllegalStateException("NamingProviderRegistry not initialized");
    ServerDetails serverDetails = getServerDetails(appName, interfaceName);
    // When the application manager returns no server for the pair, this call does nothing.
    if (serverDetails != null) {
      String serverName = serverDetails.getName();
      registry.deleteProvider(serverName);
    }
  }

  // Look up the server details for the interface.
  private static ServerDetails getServerDetails(String appName, String interfaceName)
  {
    AppManager appManager = WebServiceManager.getInstance().getAppManager();
    return appManager.getServerForApp(appName, interfaceName);
  }

  protected synchronized ICORBANamingProvider getProviderInstance(ServerDetails serverDetails,
                                                     AppDetails appDetails)
                                                     throws CCException
  {
    // get the provider instance for the specified server
    String serverName = serverDetails.getName();
    if (logger.isDebugEnabled()) {
      logger.debug("Searching for Naming Provider for serverName=" +
                    serverDetails.getName() + ", appName=" +
                    appDetails.getName());
    }

    String providerKey = getProviderKey(serverDetails, appDetails);
    ICORBANamingProvider result = (ICORBANamingProvider)providerCache.get(providerKey);

    // if there is no provider instance for this server, get a new instance
    if (result == null) {
      if (serverDetails != null) {
        result = createNewProvider(serverDetails, appDetails);
      }
      // if we haven't found a provider instance for the specified
      // application throw an exception
      if (result == null) {
        throw new CCException(CCErrorCodeManager.ERROR_LOOKUP_SERVER_OBJECT,
                              "unable to instantiate naming provider for server " + serverName);
      }

      // A provider is cached only after createNewProvider has returned. A provider whose init
      // throws is never stored, and the next request tries again.
      addProvider(providerKey, result);
    }

    if (logger.isDebugEnabled()) {
      logger.debug("CORBA naming provider for server '" + serverName + "' = " + result);
    }

    // return our provider instance
    return result;
  }

  protected ICORBANamingProvider createNewProvider(ServerDetails serverDetails, AppDetails appDetails)
                                                             throws CCException
  {
    if (logger.isDebugEnabled()) logger.debug("Creating new Naming provider instance");

    // Init runs before the provider is returned or cached. For the helper, this is where the
    // configured provider class is instantiated and initialized under the helper's loader.
    ICORBANamingProvider provider = createProviderInstance(serverDetails, appDetails);
    // initialize naming provider
    provider.init(serverDetails);

    if (logger.isDebugEnabled()) {
      logger.debug("Naming provider type for server '" + serverDetails.getName() +
                   "' = " + provider.getClass().getName());
    }

    return provider;
  }

  protected ICORBANamingProvider createProviderInstance(ServerDetails serverDetails, AppDetails appDetails)
                                                                 throws CCException
  {
    ICORBANamingProvider provider = null;

    ILoaderRegistry loaderRegistry = NamingLoaderRegistry.getInstance();
    // The loader is chosen per server and application and handed unchanged to the helper, which
    // loads the configured provider class with it.
    ClassLoader loader = loaderRegistry.getLoader(serverDetails, appDetails);

    provider = new NamingProviderHelper(serverDetails, loader);
    return provider;
  }

  private String getProviderKey(ServerDetails serverDetails, AppDetails appDetails)
  {
    Properties lookupProperties = serverDetails.getLookupProperties();
    String providerPerApplication = lookupProperties.getProperty(PROVIDER_PER_APPLICATION_PROPERTY);
    // Only the value "true", in any letter case, gives each application its own provider; any
    // other value shares one provider per server. Example: server "Bank" with application "Teller"
    // gives the key "Bank#Teller".
    if (providerPerApplication != null && Boolean.valueOf(providerPerApplication).booleanValue()) {
      synchronized(tempBuffer) {
        tempBuffer.delete(0, tempBuffer.length());
        tempBuffer.append(serverDetails.getName());
        tempBuffer.append(KEY_SEPARATOR);
        tempBuffer.append(appDetails.getName());
        return tempBuffer.toString();
      }
    }
    else {
      return serverDetails.getName();
    }
  }
}
