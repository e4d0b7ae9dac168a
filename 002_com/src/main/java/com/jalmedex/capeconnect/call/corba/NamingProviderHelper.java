package com.jalmedex.capeconnect.call.corba;

import com.jalmedex.capeconnect.api.corba.naming.ICORBANamingProvider;
import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.appmanager.data.InterfaceDetails;
import com.jalmedex.capeconnect.appmanager.data.ServerDetails;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Properties;

/**
 * Internal class used to perform CORBA naming configuration and
 * provider lookup for managed objects.
 * Can be used as a common utility class and subclassed to provide
 * custom Naming Providers.
 */
class NamingProviderHelper implements ICORBANamingProvider
{
  public final static String MODULE = "capeconnect.call-corba.NamingProviderHelper";

  protected final static Logger logger = LogControl.getLogger(MODULE);

  /** The key for getting the classname for the naming properties from the WS config */
  public final static String PROVIDER_PROPERTY = "com.jalmedex.capeconnect.naming.provider";
  /** The classname declared in the WS config. */
  protected final String providerClassName;
  /** The classloader used to load the naming provider */
  protected ClassLoader classLoader;
  /** The detail of the server to be looked up **/
  protected ServerDetails serverDetails;
  /** The provider properties from the serverDetails **/
  protected Properties providerProps;
  /** The cached provider object. */
  private ICORBANamingProvider providerObject;
  /**
   * This is resolved once, in the constructor. Only the result of getProviderClass is
   * instantiated, so a subclass that overrides that method replaces this value.
   */
  protected Class providerClass;

  /**
   * Create a new NamingProviderHelper for managed object lookups.
   * Builds the Naming Properties for the specified server from the
   * Properties defined in the Deployment Descriptor. NamingProviderHelper
   * can be replaced by user defined implementations at runtime.
   * The Deployment Descriptor and/or Environment
   * defines which Naming Provider class to instantiate at runtime.
   *
   * @param serverDetails the ServerDetails instance describing the
   * server which we wish to lookup a managed object for.
   * @param loader The classloader with which to load the Naming Provider
   * and the resources associated therewith
   * @throws CCException if an error occurs accessing the Naming Properties
   * or instantiating the Naming Provider
   */
  public NamingProviderHelper(ServerDetails serverDetails, ClassLoader loader)
                                                        throws CCException
  {
    boolean debugFlag = logger.isDebugEnabled();

    this.serverDetails = serverDetails;
    this.classLoader = loader;
    this.providerProps = serverDetails.getLookupProperties();
    this.providerClassName = providerProps.getProperty(PROVIDER_PROPERTY);

    if (debugFlag)
      logger.debug("Initializing NamingProviderHelper with serverDetails=" + serverDetails);

    // A blank class name is rejected the same way as a missing one. Either way the helper fails
    // here with ERROR_CONFIGURATION rather than when the class is loaded.
    if (providerClassName == null || providerClassName.length() == 0) {
      logger.error("No provider class for server " + serverDetails.getName());
      throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION,
                              "Could not instantiate Naming Provider - no naming provider class configured " +
                              "for server " + serverDetails.getName());
    }

    try {
      if (debugFlag) logger.debug("Using classloader: " + loader.toString() +
                                  " to load naming provider class " + providerClassName);
      // The class is loaded as soon as the helper is built, so a wrong name fails early. The
      // provider instance itself is created only on the first init or lookup.
      providerClass = loader.loadClass(providerClassName);
    }
    catch (ClassNotFoundException cnfExc) {
      logger.error(" unable to load naming provider class " + providerClassName, cnfExc);
      throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION,
                            " unable to load naming provider class " + providerClassName, cnfExc);
    }
  }

  public ClassLoader getHelperClassLoader()
  {
    return classLoader;
  }

  /**
   * Return the Naming Provider Class. This method can
   * be overridden by subclasses in order to directly set
   * the naming provider class at runtime.
   *
   * @return the Naming Provider Class, either derived by
   * the NamingProviderHelper on instantiation, or one
   * set via a subclass which overrides this method.
   */
  protected Class getProviderClass()
  {
    return providerClass;
  }

  /**
   * Create the cached instance of the user defined Naming Provider class.
   */
  ICORBANamingProvider getNamingProviderObject() throws CCException
  {
    // The provider is created on first use and then reused. Init and every later lookup therefore
    // reach the same object, along with any state that init set up.
    if (providerObject==null)
       providerObject = createNamingProviderInstance(getProviderClass());

    return providerObject;
  }


  /**
   * Instantiate the specified naming provider class
   *
   * @param classType Class type of the naming provider class to instantiate
   * @return ICORBANamingProvider and any subclass of this
   * @exception CCException
   */
  protected ICORBANamingProvider createNamingProviderInstance(Class classType) throws CCException
  {
    if (logger.isDebugEnabled()) {
      logger.debug("about to call newInstance on class " + classType.toString()
                +  " loaded with loader " + classType.getClassLoader());
      logger.debug(getClass().getName() + " loaded by loader " + getClass().getClassLoader());
    }

    try {
      // The provider class needs an accessible no-argument constructor. A class that does not
      // implement ICORBANamingProvider fails this cast with ClassCastException, which is not
      // caught here. Init and lookup turn it into a CCException through their Throwable handlers.
      return (ICORBANamingProvider)classType.newInstance();
    }
    catch (InstantiationException insExc) {
      logger.error("Unable to instantiate Naming Provider class " + classType.getName(), insExc);
      throw new CCException(CCErrorCodeManager.ERROR_OBJECT_CREATION,
                              "unable to instantiate Naming Provider class " + classType.getName(), insExc);
    }
    catch (IllegalAccessException illAccExc) {
      logger.error("Class or initializer not accessible for Naming Provider " + classType.getName(), illAccExc);
      throw new CCException(CCErrorCodeManager.ERROR_OBJECT_CREATION,
                              "class or initializer not accessible for Naming Provider " + classType.getName(), illAccExc);
    }
    catch (SecurityException secExc) {
      logger.error("No permission to create instance of Naming Provider class " + classType.getName(), secExc);
      throw new CCException(CCErrorCodeManager.ERROR_OBJECT_CREATION,
                              "no permission to create instance of Naming Provider class "
                               + classType.getName(), secExc);
    }
  }

  /**
   * All NamingProvider implementations must provide this
   * method. This is called to initialize the Naming Provider
   * before performing any lookups.
   *
   * @param providerDetails the details of the server for which the lookup will
   * be performed on the provider object.
   * @throws CCException if an error occurs while interrogating the
   * Properties
   */
  public void init(ServerDetails providerDetails) throws CCException
  {
    try {
      // This runs with this class's own permissions, so permission checks made by the provider
      // stop at this frame instead of also covering the calling code.
      AccessController.doPrivileged(new PrivilegedExceptionAction()
      {
        public Object run() throws CCException
        {
          ClassLoader savedClassLoader = null;
          try {
            // The thread's context class loader is switched to the helper's loader. The provider,
            // and any library that resolves classes through the context loader, then see the
            // provider's classes. When the helper loader is null nothing is switched.
            savedClassLoader = changeClassLoader(getHelperClassLoader());
            callProviderInit(providerDetails);
          }
          finally {
            // This restores the saved context loader even when the provider's init throws.
            if (getHelperClassLoader() != null)
              Thread.currentThread().setContextClassLoader(savedClassLoader);
          }
          return null; //nothing to return.
        }
      });
    }
    catch (PrivilegedActionException privExc) {
      // Checked exceptions from run arrive wrapped. A CCException is rethrown unchanged, which
      // keeps the provider's own error code. Anything else becomes ERROR_LOOKUP_SERVER_OBJECT.
      Exception nestedExc = privExc.getException();
      if (nestedExc instanceof CCException) {
        throw (CCException)nestedExc;
      }
      else {
        throw new CCException(CCErrorCodeManager.ERROR_LOOKUP_SERVER_OBJECT,
                              "error performing naming provider initialisation: " + privExc.toString());
      }
    }
    catch (Throwable thrown) {
      // Runtime exceptions and errors thrown by run are not wrapped by doPrivileged, so they land
      // here. Only their message text is kept in the new CCException, not the cause.
      throw new CCException(CCErrorCodeManager.ERROR_LOOKUP_SERVER_OBJECT,
                              "error performing naming provider initialisation: " + thrown.toString());
    }
  }


  /**
   * All Naming Provider implementations must implement this
   * method. This is the method which is called by the CORBA
   * infrastructure to return the Object Reference of the managed object.
   *
   * @param ior_or_name the IOR or name of the managed object.
   * @param ifDetails the InterfaceDetails instance containing information about the
   * name of the interface and the logical server on which it resides.
   * This allows the lookup to take place depending either on the name of
   * the managed object, the interface details, or a combination of both.
   * @param useCachedRefs boolean flag indicating whether the ObjectReference should be created from a new
   * retrieved IOR or from a cached Object derived from a previous lookup (if
   * this has previously occurred). In some cases - for example if the
   * naming properties have changed - it may be necessary to set this flag to
   * force a new lookup and to disregard a cached IOR.
   * @return the Object Reference for the managed object. If an error occurs
   * then a CCException is thrown.
   * @throws CCException if there is a problem locating the managed object
   */
  public org.omg.CORBA.Object[] lookup(String ior_or_name, InterfaceDetails ifDetails, boolean useCachedRefs)
                                                 throws CCException
  {
    if (logger.isDebugEnabled()) logger.debug("entering lookup()");

    try {
      return (org.omg.CORBA.Object[])AccessController.doPrivileged(new PrivilegedExceptionAction()
        {
          public Object run() throws CCException
          {
            org.omg.CORBA.Object[] objects = null;
            ClassLoader savedClassLoader = null;
            try {
              // This is the same loader switch as in init, so the provider's lookup also runs
              // under the helper's loader.
              savedClassLoader = changeClassLoader(getHelperClassLoader());
              objects = callProviderLookup(ior_or_name, ifDetails, useCachedRefs);
            }
            finally {
              if (getHelperClassLoader() != null)
                Thread.currentThread().setContextClassLoader(savedClassLoader);
            }
            return objects;
          }
        });
    }
    catch (PrivilegedActionException privExc) {
      // The error is logged before unwrapping, so the full wrapped trace is recorded even when the
      // nested CCException is rethrown as is.
      logger.error("Error performing object lookup " , privExc);
      Exception nestedExc = privExc.getException();
      if (nestedExc instanceof CCException) {
        throw (CCException)nestedExc;
      }
      else {
        throw new CCException(CCErrorCodeManager.ERROR_LOOKUP_SERVER_OBJECT,
                              "error performing object lookup: " + privExc.toString());
      }
    }
    catch (Throwable thrown) {
      // Unchecked failures are logged only at debug level before being converted to
      // ERROR_LOOKUP_SERVER_OBJECT.
      if (logger.isDebugEnabled())
        logger.debug("underlying error during lookup", thrown);
      throw new CCException(CCErrorCodeManager.ERROR_LOOKUP_SERVER_OBJECT,
                              "error performing object lookup: " + thrown.toString());
    }
  }

  /**
   * Initializes the underlying naming provider object.
   *
   * @param providerDetails The serverDetails instance.
   * @exception CCException
   */
  public void callProviderInit(ServerDetails providerDetails) throws CCException
  {
    getNamingProviderObject().init(providerDetails);
  }


  /**
   * Performs the lookup on the underlying naming provider object.
   *
   * @param ior_or_name The IOR or name of the managed object.
   * @param ifDetails The ifDetails instance.
   * @param useCachedRefs boolean
   * @exception CCException
   * @return org.omg.CORBA.Object[]
   */
  public org.omg.CORBA.Object[] callProviderLookup(String ior_or_name,
                                            InterfaceDetails ifDetails,
                                            boolean useCachedRefs) throws CCException
  {
    return getNamingProviderObject().lookup(ior_or_name, ifDetails, useCachedRefs);
  }


  /**
   * Sets the context class loader of the current thread, if a new one is given.
   *
   * @param newLoader The class loader to switch to.
   * @return the previous context class loader, or null if not switched.
   */
  private ClassLoader changeClassLoader(final ClassLoader newLoader)
  {
    // This returns null when newLoader is null, so a null result alone does not show whether the
    // loader was switched.
    ClassLoader savedLoader = null;
    if (newLoader != null) {
      Thread currentThread = Thread.currentThread();
      savedLoader = currentThread.getContextClassLoader();
      currentThread.setContextClassLoader(newLoader);
      if (logger.isDebugEnabled()) logger.debug("Switching from class loader: " + savedLoader + " to " + newLoader);
    }
    else if (logger.isDebugEnabled()) {
      logger.debug("New class loader not set - not switching");
    }
    return savedLoader;
  }

}
