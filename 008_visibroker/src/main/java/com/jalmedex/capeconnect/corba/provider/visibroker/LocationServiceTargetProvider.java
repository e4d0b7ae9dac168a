package com.jalmedex.capeconnect.corba.provider.visibroker;

import com.jalmedex.capeconnect.application.ApplicationInitException;
import com.jalmedex.capeconnect.application.TargetException;
import com.jalmedex.capeconnect.application.TargetProvider;
import com.jalmedex.capeconnect.application.config.Wsdl;
import com.jalmedex.capeconnect.application.config.WsdlTargetMapping;
import com.jalmedex.capeconnect.application.metadata.MethodInfo;
import com.jalmedex.capeconnect.corba.provider.CORBAObjectReferenceCache;
import com.jalmedex.capeconnect.corba.provider.JacORBInitializer;
import com.jalmedex.capeconnect.wscall.WSCallException;
import com.jalmedex.capeconnect.wscall.WSCallRequest;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.MethodFinder;
import com.jalmedex.xml.schema.types.ObjectReference;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TRANSIENT;

/**
 * Class LocationServiceTargetProvider is a TargetProvider that
 * obtains the CORBA target associated with a WSCallRequest
 * object from the VisiBroker Location Service.
 */
public class LocationServiceTargetProvider
   implements TargetProvider
{    
   private static final Logger logger = LogControl.getLogger(LocationServiceTargetProvider.class);
   private static final I18NHelper resources = I18NHelper.getInstance(LocationServiceTargetProvider.class);

   // Object reference cache
   private CORBAObjectReferenceCache _objRefCache;
   
   // default number of entries stored in the target cache.
   private final static int DEFAULT_CACHE_SIZE         = 100;

   // method needed to perform a CORBA narrow
   private Method _narrowMethod;
   // helper instance for this interface
   private Object _helperInstance;
   // methodfinder for this interface
   private MethodFinder _methodFinder;
   
   // finders for the helper and operations classes
   private MethodFinder _finder;
   
   /**
    * Initializes a newly created LocationServiceTargetProvider.
    *
    * @param targetName              The name of the application that this
    *                                TargetProvider exists in.
    * @param definitionProperties    The property name/value pairs read from the
    *                                definition portion of the configuration file.
    * @param applicationProperties   The property name/value pairs passed in on the
    *                                application portion of the configuration file.
    * @exception ApplicationInitException thrown if an error occurs while initializing
    *                                    the TargetProvider.
    */
   public void init(String            targetName, 
                    Map               definitionProperties, 
                    Map               applicationProperties) 
			throws ApplicationInitException
	{
      // Initialize all the properties associated with this Adapter
      properties = new Properties();
      // Application properties go in second, so they override definition properties with the same
      // key.
      properties.putAll(definitionProperties);
      properties.putAll(applicationProperties);

	   // Obtain the CORBA ORB instance
      orb = JacORBInitializer.getORBInstance();

      int cacheSize = DEFAULT_CACHE_SIZE;
      // The cache size comes from the definition properties only. A missing value gives 100
      // entries. A non-numeric value logs a warning and also gives 100.
      Object cacheProp = definitionProperties.get(CACHE_KEY);
      if (cacheProp != null)
      {
         try
         {
            cacheSize = Integer.parseInt((String) cacheProp);
         }
         catch (NumberFormatException exc)
         {
            logger.warning(resources.msg("osagenttargetprovider.warning.invalid_numeric_property", 
                                         CACHE_KEY, 
                                         new Integer(DEFAULT_CACHE_SIZE)));
         }
      }
      _objRefCache = new CORBAObjectReferenceCache(cacheSize);
	}
   
   /**
    * Called by the WSServer when the TargetProvider is no longer required.
    */
   public void dispose()
   {
      _objRefCache.clear();
   }


	/**
	 * @see com.jalmedex.capeconnect.application.TargetProvider#createTargetInstance(WSCallRequest, int)
	 */
   public Object createTargetInstance(WSCallRequest call, int retryNumber)
      throws TargetException
   {
      String app = call.getApplicationName();
		String interfaceName = call.getInterfaceName();
		
      org.omg.CORBA.Object[] corbaObj = null;
      // This must run before getMethodInfo below. It strips the object-reference argument, so the
      // operation lookup sees the remaining argument count.
      org.omg.CORBA.Object targetRef = consumeObjectReference(call, retryNumber);
      if (targetRef == null)
      {
         Wsdl wsdl = call.getCallContext().getApplicationContext().getApplicationDescr().getWsdl();
         WsdlTargetMapping[] mappings = wsdl.getTargetMappings();
         
         // Now get the target service name
         String targetName = null;
         // The first mapping whose interface name matches supplies the lookup name. If none
         // matches, targetName stays null and is used as the cache and lookup key.
         for (int i=0; i<mappings.length; i++)
         {
            if (mappings[i].getInterfaceName().equals(interfaceName))
            {
               targetName = mappings[i].getLookupName();
               break;
            }
         }
         
         corbaObj = lookupCorbaObject(targetName, interfaceName, retryNumber);
      }
      else
      {
         // Use the supplied reference directly
         corbaObj = new org.omg.CORBA.Object[1];
         corbaObj[0] = targetRef;
      }
      
      Method meth = null;
      Class helperClass,operationsClass;
      try 
      {
         // Helper and Operations classes resolve through the thread context loader. They are not
         // initialised here (false).
         ClassLoader cl = Thread.currentThread().getContextClassLoader();
         helperClass = Class.forName(getHelperClassName(interfaceName), false, cl);
         operationsClass = Class.forName(getOperationsClassName(interfaceName), false, cl);
         // A concrete helper needs a public no-arg constructor; an abstract one (as the IDL
         // compiler generates them) is not instantiated, its narrow is static. Any failure here
         // becomes a TargetException.
         _helperInstance = java.lang.reflect.Modifier.isAbstract(helperClass.getModifiers()) ? null : helperClass.newInstance();
      }
      catch (Exception e)
      {
         throw new TargetException(resources.msg("corbatargetprovider.error.loading_helper", 
                                                 interfaceName, 
                                                 app), 
                                   e);
      }
      
      // create the finders
      _finder = new MethodFinder(operationsClass, null);
      
      // Checks that the Operations interface has a method with this name and the argument count
      // left after the reference was stripped.
      meth = getMethod(_finder,
                        call.getMethodInfo().getMethodName(),
                        call.getMethodInfo().getArgCount());
      
      // get the narrow method
      _methodFinder = new MethodFinder(helperClass, null);
      // narrow is looked up as a one-argument method on the Helper class.
      _narrowMethod = getMethod(_methodFinder, NARROW_METHOD, 1);
      
      if (logger.isDebugEnabled())
         logger.debug(new StringBuffer().append("Narrowing object for instance ")
                                         .append(helperClass.getName())
                                         .toString());
      
      // Only the first reference is narrowed. Later IORs returned by the lookup are not used here.
      if (corbaObj.length == 0)
         throw new TargetException(resources.msg("osagenttargetprovider.error.object_lookup", interfaceName));
      return narrowObject(_narrowMethod, _helperInstance, corbaObj[0]);
   }

   /**
    * Determines if the exception represents a system error.
    *
    * @param exc The exception that occured while processing
    *            a WSCallRequest.
    * @return true if the problem was a system problem, false
    *         otherwise.
    */
   public boolean isSystemError(Exception exc)
   {
      // A reflective call counts as a system error only if its cause is TRANSIENT. Any other
      // exception counts only if it is itself a CORBA SystemException.
      if (exc instanceof InvocationTargetException)
         return (((InvocationTargetException)exc).getTargetException() instanceof TRANSIENT);
      else
         return (exc instanceof SystemException);
   }
	
   /**
    * getVisiAdapter
    *
    * @return IVisiBrokerAdapter
    * @throws TargetException
    */
   private IVisiBrokerAdapter getVisiAdapter()
      throws TargetException
   {
      boolean debugEnabled = logger.isDebugEnabled();
      // The adapter is created and initialised once, then reused for every later lookup.
      if (visiBrokerAdapter == null)
      {
         ClassLoader visiClassLoader = getVisiLoaderInstance();
         
         try
         {
            if (debugEnabled)
               logger.debug(new StringBuffer().append("Using classloader: ")
                                               .append(visiClassLoader.toString())
                                               .append(" to load class ")
                                               .append(VISI_ADAPTER_CLASS)
                                               .toString());
            // Loading through the adapter loader lets the adapter and its VisiBroker classes come
            // from the configured jars.
            Class visiAdapterClass = visiClassLoader.loadClass(VISI_ADAPTER_CLASS);
            visiBrokerAdapter = (IVisiBrokerAdapter) visiAdapterClass.newInstance();
            if (visiBrokerAdapter == null)
               logger.debug("IVisiBrokerAdapter instance is null!");
            visiBrokerAdapter.init(properties);
         }
         catch (ClassNotFoundException cnfExc)
         {
            throw new TargetException(resources.msg("osagenttargetprovider.error.loading_adapter", VISI_ADAPTER_CLASS), 
                                      cnfExc);
         }
         catch (IllegalAccessException iaExc)
         {
            throw new TargetException(resources.msg("osagenttargetprovider.error.adapter_instantiation", VISI_ADAPTER_CLASS), 
                                      iaExc);
         }
         catch (InstantiationException instExc)
         {
            throw new TargetException(resources.msg("osagenttargetprovider.error.adapter_instantiation", VISI_ADAPTER_CLASS), 
                                      instExc);
         }
      }
      
      return visiBrokerAdapter;
   }
   
   /**
    * Helper method which will first check the WSCallRequest's parameters
    * to see if the interface on which this method is being invoked was 
    * supplied as the first IN parameter. If so, perform some faux stringToObject()
    * functionality on the given parameter. It also removes the first parameter
    * in the operation in order to allow further processing of the remaining
    * parameters.
    *
    * @param call
    * @param retryNumber
    * @return objRef
    * @throws TargetException
    */
   protected org.omg.CORBA.Object consumeObjectReference(WSCallRequest call, int retryNumber)
      throws TargetException
   {
       org.omg.CORBA.Object objRef = null;
       
       Object firstParam = null;
       
       // For now only do this on the very first invocation
       if (retryNumber > 0)
       {
           // On retries the reference stored on the first attempt is reused. It is null if none
           // was supplied. Method info is not stripped again, because the first attempt already
           // did that.
           return (org.omg.CORBA.Object) call.getCallContext().getProperty("object.reference"); 
       }
       
       try 
       {
           // Obtain the object reference from the first in parameter
          firstParam = call.getParameter(0);
          // The first parameter must be an ObjectReference; any other type fails with
          // obj_ref_type. A null parameter means "look the target up".
          ObjectReference ref = (ObjectReference)firstParam;
          if (ref != null)
          {
              // The reference's URL is treated as a stringified object reference. It is kept on
              // the call context for later retries.
              objRef = orb.string_to_object(ref.getUrl());
              call.getCallContext().setProperty("object.reference", objRef);
          }
        }
        catch (WSCallException wsCallExc)
        {
            throw new TargetException(resources.msg("corbanamingtargetprovider.error.missing_param", 
                                                    0), 
                                      wsCallExc);
        }
        catch (ClassCastException classCastExc)
        {
            throw new TargetException(resources.msg("corbanamingtargetprovider.error.obj_ref_type", firstParam), 
                                      classCastExc);
        } 
		
        // Now remove this parameter from the MethodInfo object
        // associated with the WSCallRequest, so the WSCallRequest
        // is properly formed for the remaining Proxy Design.
        MethodInfo _methodInfo = call.getMethodInfo();
        // The first in-argument is removed whenever it was read, even when it was null.
        MethodInfo _newMethodInfo = _methodInfo.cloneWithoutFirstInArg();
        call.setMethodInfo(_newMethodInfo);
        
        return objRef;
	}
   
    /**
     * lookupCorbaObject
     *
     * @param objectName String
     * @param interfaceName String
     * @return Object[]
     * @throws TargetException
     */
    protected org.omg.CORBA.Object[] lookupCorbaObject(String objectName, String interfaceName, int retryNumber)
         throws TargetException
    {
          String[] iorArray = null;

          org.omg.CORBA.Object[] target = new org.omg.CORBA.Object[1];
          // The cache is keyed by lookup name, not by interface name.
          target[0] = (org.omg.CORBA.Object)_objRefCache.get(objectName);

          // If there was a System Error, then remove the entry
          // from the cache. This error may be because the CORBA
          // object has been relocated.
          if (retryNumber > 0)
          {
             // Only on a retry is the cached reference checked with _non_existent(), which is a
             // remote call. It is evicted when that call reports the object gone or fails.
             boolean stale = false;
             if (target[0] != null)
             {
                try
                {
                   stale = target[0]._non_existent();
                }
                catch (SystemException sysExc)
                {
                   stale = true;
                }
             }
             if (stale)
             {
                if (logger.isDebugEnabled())
                {
                   logger.debug(new StringBuffer().append("Removing Object reference from cache for: ")
                                                  .append(objectName)
                                                  .toString());
                }
                _objRefCache.remove(objectName);
                target[0] = null;
             }
          }
          
          if (target[0] == null)
          {
             if (logger.isDebugEnabled())
                logger.debug("No Object reference found in cache");
          }
          else
          {
             if (logger.isDebugEnabled())
                logger.debug("Using cached Object reference");
    
             return target;
          }
          
          try
          {
             // The lookup runs as a privileged action. The thread context loader is switched to
             // the adapter loader for the duration, so classes the adapter loads resolve through
             // the library jars. The finally block always restores the previous loader.
             iorArray = (String[])AccessController.doPrivileged(
                                   new PrivilegedExceptionAction() 
                                   {
                                      public Object run() 
                                         throws TargetException
                                      { 
                                         Thread currentThread = Thread.currentThread();
                                         ClassLoader savedClassLoader = currentThread.getContextClassLoader();
                                         ClassLoader loader = getVisiLoaderInstance();
                                         try
                                         {
                                            if (savedClassLoader != loader)
                                               currentThread.setContextClassLoader(loader);
                                                               
                                            String[] targetIORs = getVisiAdapter().lookup(objectName, interfaceName);
                                                      
                                            return targetIORs;
                                         }
                                         finally
                                         {
                                            if (savedClassLoader != loader)
                                               currentThread.setContextClassLoader(savedClassLoader);
                                         }
                                      } 
                                   });
          }

          catch (PrivilegedActionException privExc)
          {
             // A TargetException thrown inside run() is passed through unchanged. Other checked
             // exceptions are wrapped with their cause.
             Exception nestedExc = privExc.getException();
             if (nestedExc instanceof TargetException)
                throw (TargetException)nestedExc;
             throw new TargetException(resources.msg("osagenttargetprovider.error.object_lookup", 
                                                     privExc), 
                                       privExc.getException());
          }
   
          catch (Throwable thrown)
          {
                // Runtime errors are reduced to their text. The original throwable is not attached
                // as the cause.
                throw new TargetException(resources.msg("osagenttargetprovider.error.object_lookup", 
                                                        thrown.toString()));
          }
    
          if (logger.isDebugEnabled())
          {
             logger.debug(new StringBuffer().append("Retrieved ")
                                           .append(iorArray.length)
                                           .append(" Stringified IORs back from VisiBrokerAdapter")
                                           .toString());
          }
           
          // Each IOR yields one reference. An empty result yields an empty array and caches
          // nothing.
          target = new org.omg.CORBA.Object[iorArray.length];
          
          for (int i = 0; i < iorArray.length; i++)
          {
             target[i] = orb.string_to_object(iorArray[i]);
          }
          
          // Only the first reference is cached, so a cache hit later returns a one-element array.
          if (target.length > 0)
          {
             // Cache the first object in the sequence
             _objRefCache.put(objectName, target[0]);
          }
          return target;
       }
   
   /**
    * Calls the helper class's narrow method to cast the object to the proper
    * type
    * @param narrowMethod method used to perform the cast
    * @param helperInstance object that contains the method used to perform the cast
    * @param corbaObj object to of type Object to be cast using narrow
    */
   protected org.omg.CORBA.Object narrowObject(Method narrowMethod, Object helperInstance, org.omg.CORBA.Object corbaObj)
   throws TargetException
   {
       org.omg.CORBA.Object returnObject = null;
       try
       {
           // narrow is invoked reflectively on the helper instance. A failure inside narrow
           // arrives as an InvocationTargetException and is handled by the last catch, which keeps
           // only the message.
           returnObject = (org.omg.CORBA.Object) narrowMethod.invoke(helperInstance, new org.omg.CORBA.Object[] {corbaObj});
           return returnObject;
       }
       catch (IllegalAccessException iae)
       {
           throw new TargetException(iae.getMessage());

       }
       catch (IllegalArgumentException iarge)
       {
           throw new TargetException(iarge.getMessage());

       }
       catch (Exception e)
       {
           e.printStackTrace();
           throw new TargetException(e.getMessage());

       }
   }

   /**
    * Constructs the fully qualified name of the Helper helper
    * class of the supplied IDL interface.
    *
    * @param aClass  IDL interface fully qualified name.
    * @return String helper class name.
    */
   protected String getHelperClassName(String aClass)
   {
      // IDL interface class name plus the suffex "Helper"
      aClass = aClass + HELPER_SUFFIX;
      // A simple suffix append to the fully qualified name, e.g. "a.b.Foo" becomes
      // "a.b.FooHelper".
      return aClass;
   }

   /**
    * Constructs the fully qualified name of the Holder helper
    * class of the supplied IDL interface.
    *
    * @param aClass  IDL interface class name.
    * @return String helper class name.
    */
   protected String getHolderClassName(String aClass)
   {
      // IDL interface class name plus the suffex "Holder"
      aClass = aClass + HOLDER_SUFFIX;
      return aClass;
   }
   
   /**
    * Constructs the fully qualified name of the Operation helper
    * class of the supplied IDL interface.
    *
    * @param aClass  IDL interface fully qualified name.
    * @return String operation class name.
    */
   protected String getOperationsClassName(String aClass)
   {
      // IDL interface class name plus the suffex "Operations"
      aClass = aClass + OPERATIONS_SUFFIX;
      // e.g. "a.b.Foo" becomes "a.b.FooOperations".
      return aClass;
   }   
   
	/**
	 * call the methodfinder object that will return a method object
	 * @param methodFinder MethodFinder which can return a method
	 * @param methodName String representing name of the method
	 * @param numParams int representing number of params expected
	 */
	protected Method getMethod(MethodFinder methodFinder, String methodName, int numParams) throws TargetException
	{
		// A negative count is rejected with IllegalArgumentException, not TargetException.
		if (numParams < 0)
			throw new IllegalArgumentException(resources.msg("corbatargetprovider.error.number_of_params",
																		numParams));

      try
      {
         MethodFinder.MethodCallInfo methodInfo = methodFinder.findMethod(methodName, numParams, 0);
         // A null result is turned into NoSuchMethodException so that it surfaces as a
         // TargetException.
         if (methodInfo == null)
            throw new NoSuchMethodException(resources.msg("corbatargetprovider.error.no_such_method",
                                                          methodName, 
                                                          new Integer(numParams)));
      
         return methodInfo.getMethod();
      }
      catch (java.lang.NoSuchMethodException nsme)
      {
         throw new TargetException(nsme.getMessage());
         
      }
	}
   
    /**
     * getVisiLoaderInstance
     *
     * @return ClassLoader
     * @throws TargetException
     */
      private ClassLoader getVisiLoaderInstance()
         throws TargetException
   {
      // The loader is built once from the merged properties and then cached.
      if (adapterClassLoader == null)
      {
         URL[] libraryURLs = getClientLibraryList(properties);
         
         if (logger.isDebugEnabled())
         {
            StringBuffer strBuf = new StringBuffer("Creating VisiAdapter with URLs=");
            for (int i = 0; i < libraryURLs.length; i++)
               strBuf.append(new StringBuffer().append("\nurl[").append(i).append("]=")
                                               .append(libraryURLs[i].toExternalForm())
                                               .toString());
            logger.debug(strBuf.toString());
         }
   
         ClassLoader loader = ClassLoader.getSystemClassLoader();
         
         // With no ".jar" properties this throws on every call, because the field stays null.
         if (libraryURLs.length > 0)
         {
            // The parent is the context loader of the thread that first needs the adapter.
            ClassLoader parent = Thread.currentThread().getContextClassLoader();
            adapterClassLoader = new AdapterClassLoader(libraryURLs, parent);
            if (logger.isDebugEnabled())
               logger.debug(new StringBuffer().append("Created Visi Loader = ")
                                              .append(loader)
                                              .toString());
         }
         else
         {
            throw new TargetException(resources.msg("osagenttargetprovider.error.missing_urls"));
         }
      }
      
      return adapterClassLoader;
   }

    /**
     * getClientLibraryList
     *
     * @param properties Properties
     * @return URL[]
     * @throws TargetException
     */
   private URL[] getClientLibraryList(Properties properties)
      throws TargetException
   {
      Enumeration enumeration = properties.propertyNames();
      List list = new ArrayList();
      while (enumeration.hasMoreElements())
      {
         String key = (String) enumeration.nextElement();
         // Every property whose key ends in ".jar" adds its value as a library location. The order
         // follows Properties enumeration, which is unspecified.
         if ((key != null) && (key.endsWith(JAR_PROPERTY_SUFFIX)))
         {
            String value = properties.getProperty(key);
            list.add(value);
         }
      }

      URL[] urlList = new URL[list.size()];
      int i = 0;
      try
      {
         for (i = 0; i < urlList.length; i++)
         {
            String location = (String) list.get(i);
            // A value with a colon after its first character is taken as a URL as written.
            // Otherwise "file:" is prefixed, e.g. "lib/visi.jar" becomes "file:lib/visi.jar".
            location = (location.indexOf(':') > 0) ? location : "file:" + location;
            urlList[i] = new URL(location);
         }
      }
      catch (MalformedURLException malfURLExc)
      {
         // i still holds the index of the entry that failed to parse.
         throw new TargetException(resources.msg("osagenttargetprovider.error.adapter_jar_url", list.get(i)));
      }
      return urlList;
   }
   
   
	private ORB orb;
   private static final String 		RESOURCE_PREFIX	   = "osagenttargetprovider.";
   /**
    * Read from the definition properties only, in init.
    */
   private static final String 		CACHE_KEY		      = "Cache.Size";
   
   // various class and method name suffices used to derive the
   // corresponding IDL class and method names from the WSCall interface
   // class and method names.
   private static final String HELPER_SUFFIX = "Helper";
   private static final String HOLDER_SUFFIX = "Holder";
   private static final String OPERATIONS_SUFFIX = "Operations";
   private static final String NARROW_METHOD               = "narrow";
   private static final String JAR_PROPERTY_SUFFIX = ".jar";
   private static final String VISI_ADAPTER_CLASS = "com.jalmedex.capeconnect.corba.provider.visibroker.LocationServiceAdapter";

   
   private IVisiBrokerAdapter visiBrokerAdapter;
   private Properties properties;
    private ClassLoader adapterClassLoader;

}
