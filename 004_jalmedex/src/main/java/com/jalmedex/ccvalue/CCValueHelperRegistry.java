package com.jalmedex.ccvalue;

import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
    CCValueHelperRegistry - used to associate helper classes with
           target value classes.

 */
public final class CCValueHelperRegistry {
  final static String MODULE = CCValueHelperRegistry.class.getName();

  final static Logger    logger = LogControl.getLogger(MODULE);
  final static DebugFlag DEBUG  = DebugControl.getDebugFlag(MODULE);

  /** registered helper name suffix - appended to the target class name */
  public final static String HELPER_NAME_SUFFIX = "CCHelper";

  /** default loader classes to use for loading mappings */
  final static String[] loaderClassList = {
    "com.jalmedex.ccvalue.xml.parser.CCValueSAXConfigLoader",
    "com.jalmedex.ccvalue.impl.DOMConfigLoader",
  };

  /** system property that may optionally contain additional mapping location */
  public final static String PROP_HELPER_CONFIG = "jalmedex.ccvalueconfig";

  /** default Configuration XML file locations */
  final static String[] configLocations = {
    "com/jalmedex/ccvalue/corehelpers/ccvalueconfig.xml",
    "com/jalmedex/ccvalue/helpers/ccvalueconfig.xml",
    "com/jalmedex/capeconnect/ccvalue/helpers/ccvalueconfig.xml",
    "com/jalmedex/capeconnect/mime/helpers/ccvalueconfig.xml",
    "com/jalmedex/capeconnect/ccvalue/corba/helpers/ccvalueconfig.xml",
    "conf/ccvalueconfig.xml",
    "ccvalueconfig.xml",
    "../resources/ccvalueconfig.xml",

    // defaults above here
    "@"+PROP_HELPER_CONFIG,
  };

  /** map of loaded instances by classLoader */
  private static final Map registryMap = new HashMap();

  static {
    // make sure we see CCValue's classloader map
    CCValueFactory.registerClassLoaderMap(registryMap);

    // force the system registry to be initialized.
    try {
      SystemRegistry.getRegistry();
    } catch (Throwable e) {
      if (logger.isDebugEnabled())
        logger.error("Error initializing ccvalue system registry",e);
      throw new InternalError("failed to initialize CCValue package: "+
                              e.getClass().getName()+": "+e.getMessage());
    }
  }


  /* ---------- Instance Methods ------------------------------------- */

  //--- instance attributes ---

  private Map helperMap = new HashMap();       // class -> helper mappings
  private Set helpersTried = new HashSet();       // helper classnames tried (cache loader failures)
  private List impliedList = new LinkedList(); // name list for helperMap implied entries
  private final ClassLoader classLoader;             // classloader for this registry
  private Object defPrims;                     // default helper - lazy init

  //--- constructors ---

  /** Only allow creation from SystemRegistry/getInstance(ClassLoader) */
  protected CCValueHelperRegistry(ClassLoader cl) {
    classLoader = cl;
  }

  public ClassLoader getClassLoader() { return classLoader; }

  /** Get the instance - uses the context classloader, or instance for default loader */
  public static CCValueHelperRegistry getInstance() {
    return getInstance(null);
  }

  public static CCValueHelperRegistry removeInstance(ClassLoader aClassLoader) {
      if( aClassLoader == null ) {
          aClassLoader = Thread.currentThread().getContextClassLoader();
      }
      Object result = registryMap.remove(aClassLoader);
      return (CCValueHelperRegistry)result;
  }

  /** Get the instance for the specified classloader - may return null */
  public static CCValueHelperRegistry getInstance(ClassLoader cl) {
    CCValueHelperRegistry result = null;

    if (logger.isDebugEnabled())
      logger.debug("getInstance( "+cl+" ) - CCVALUE_CLASSLOADER is "+CCValue.CCVALUE_CLASSLOADER);

    if (cl == null) {
      // current user context
        cl = Thread.currentThread().getContextClassLoader();
       if (logger.isDebugEnabled()) {
        logger.debug("getInstance() using context="+cl);
       }
    }

    if (cl == null) {
      // system domain - ie: we can't see my parent!
      result = getSystemInstance();
      if (logger.isDebugEnabled())
        logger.debug("getInstance() no classloader, returned system registry");
    } else {
      synchronized (registryMap) {
        result = (CCValueHelperRegistry)registryMap.get(cl);
        if (result == null) {
          // need a new one - cached for next time
          result = new CCValueHelperRegistry(cl );
          registryMap.put(cl,result);
        }
      }
    }
    return result;
  }

  /** Retrieves the SYSTEM Instance */
  public static CCValueHelperRegistry getSystemInstance() {
    return SystemRegistry.getRegistry();
  }


  /** Register a helper for the target class
      @param className - target class name, may be an interface or an array class.  null sets the default helper
      @param helper - the helper instance.  null to unregister the target class.
  */
  public void registerHelper(String className, CCValueHelper helper) {
    registerHelper(className,helper,true);
  }
  public void registerHelper(String className, CCValueHelper helper, boolean refreshImpliedCache) {
    // if changed optionally wipe cached implied helpers.
    if (helper != null || className != null) {

      if (refreshImpliedCache) {
        // a new peer, or default - clear cache of implied
        synchronized (impliedList) {
          Iterator iter = impliedList.iterator();
          while (iter.hasNext()) {
            String cls = (String)iter.next();
            synchronized (helperMap) {
              helperMap.remove(cls);
            }
          }
          impliedList.clear();
        }
      } else {
        // changing an existing entry
        impliedList.remove(className);
      }

      // set default here
      if (className == null) {
        defPrims = helper;
      }

      // set new helper
      synchronized (helperMap) {
        helperMap.put(className,helper);
      }
    }
    if (DEBUG.isActive()) {
      logger.debug("registered helper: classloader="+
                   (this == getSystemInstance() ? "SYSTEM" :String.valueOf(classLoader))+
                   ", class="+className+", helper="+(helper==null?"DEFAULT":helper.getClass().getName()));
    }
  }


  /** Unregisters the helper for a class, and return the original helper instance if found.
      NOTE: this does not flush the implied list, since you probably want the
      default anyways
      @param className
      @return previously set helper, or null if none
  */
  public CCValueHelper unregisterHelper(String className) {
    return (className == null ? null : (CCValueHelper)helperMap.remove(className));
  }


  /** Retrieves the appropriate helper for the target class.
      Returns the default helper if class is null or not set
      @param cls
      @param checkIntf
      @return
  */
  public CCValueHelper getHelper(Class cls, boolean checkIntf) {
    Object result;
    if (cls == null) {
      result = getDefaultHelper();
    } else {
      result = resolveHelper(cls,checkIntf);
      if (result == null) {
        // couldn't find a helper - use the default helper
        result = getDefaultHelper();
        // explicitely map this to the default to catch next time around
        synchronized (helperMap) {
          helperMap.put(cls.getName(),result);
        }
        synchronized (impliedList) {
          impliedList.add(cls.getName());
        }
      }
    }

    // debug
    if (logger.isDebugEnabled()) {
      logger.debug("cls="+(cls==null?"(null)":cls.getName())+
                   ", helper="+result.getClass().getName());
    }

    return ((CCValueHelper) result);
  }


  /** Retrieves default helper - never null */
  public CCValueHelper getDefaultHelper() {
    if (defPrims == null) {

      // default is resolved by the system registry for a new instance,
      // unless the system registry is where we are looking
      CCValueHelperRegistry systemRegistry = getSystemInstance();
      if (systemRegistry == this) {
        // hopeless!?!
        throw new InternalError("no default CCValue helper found!");
      }
      // use the default in the system registry
      defPrims = systemRegistry.getDefaultHelper();
    }
    return ((CCValueHelper)defPrims);
  }




  /** Looks up the helper for a class.  Returns null on failure to find helper */
  private Object resolveHelper(Class cls, boolean checkIntf) {
    String name = cls.getName();

    // first check the helper cache (including null values)
    Object result = helperMap.get(name);
    if (result != null) {
      return result;
    }
    if (!helperMap.containsKey(name)) {
      // now check the class loader for the helper class
      // first resolve @classloader, then the system registry.
      // can't call getHelper, as it always returns something.
      ClassLoader clsCL = classLoader;
      boolean firstTry = false;
      if (clsCL != null) {
        synchronized (helpersTried) {
          // tracks attempts, so each only happens once
          firstTry = helpersTried.add(name);
        }
      }
      if (firstTry) {
        String helperClassName = name+HELPER_NAME_SUFFIX;
        try {
          Class loadedCls = clsCL.loadClass(helperClassName);
          // make sure the loaded class properly implements the
          // helper interface
          if (CCValueHelper.class.isAssignableFrom(loadedCls)) {
            result = loadedCls.newInstance();
          }

        } catch (Throwable e) {
          // if it blows ... leave as null
        }
      }

      // delegate to system registry
      // unless this is the system registry!
      if (result == null) {
        CCValueHelperRegistry system = getSystemInstance();
        if (this != system) {
          result = system.resolveHelper(cls,false);
        }
        if (checkIntf && result == null) {
          result = getHelperForSuper(cls);
        }
      }

      // NOTE: don't cache nulls.
      // otherwise, cache the entry, and note as implied
      if (result != null) {
        synchronized (helperMap) {
          helperMap.put(name,result);
        }
        synchronized (impliedList) {
          impliedList.add(name);
        }
      }
    }
    return result;
  }

  /** Search class hierarchy for a helper.  The caller maps the found helper to the *original*
      target class.

       Search order is:
        interfaces
        superclass (other than Object)
  */
  protected Object getHelperForSuper(Class cls) {
    // interface or superclass?
    boolean doDebug = DEBUG.getDebugLevel() > 6;

    Object result = null;

    // scan interfaces
    Class[] intfs = cls.getInterfaces();
    if (intfs != null) {
      for (int i=0; i < intfs.length; i++) {
        result = resolveHelper(intfs[i],true);
        if (doDebug)
          logger.debug("looking up interface "+intfs[i].getName()+" gave result = "+result);
        if (result != null) {
          break;
        }
      }
    }

    // search parent
    if (result == null) {
      Class parent = cls.getSuperclass();
      if (parent!=null && parent != Object.class) {
        if (doDebug)
          logger.debug("trying to find helper for parent class: "+parent.getName());
        result = resolveHelper(parent,true);
      }
    }

    return result;
  }



  /* ---------- Configuration/datatype registration ------------------------- */


 /** The default CCValueConfigLoader which delegates to specific implementations
     of the provided loaders.
 */
  public CCValueConfigLoader getConfigLoader() {
    CCValueConfigLoader result = null;

    // scan - try each until one works
    for (int i=0; i < loaderClassList.length; i++) {
      try {
        result = (CCValueConfigLoader)Class.forName(loaderClassList[i]).newInstance();
        result.setRegistry(this);
        break;
      } catch (Exception e) {
        // failed to create - just keep on trucking
      }
    }

    if (result == null) {
      throw new InternalError("failed to instantiate CCValueConfigLoader");
    }

    return result;
  }


  /* ---------- utils ------------------------------------------------- */

  /** dump all additional information */
  public static void dumpAllRegistries() {
    logger.info("CCValueHelperRegistry DUMP by ClassLoader");
    ClassLoader systemCL = CCValue.CCVALUE_CLASSLOADER;
    for (Iterator iter = registryMap.keySet().iterator(); iter.hasNext();) {
      ClassLoader key = (ClassLoader) iter.next();
      boolean isSystem = (key == systemCL);
      logger.info("REGISTRY: "+key+(isSystem?" (SYSTEM)":""));
      CCValueHelperRegistry registry = (CCValueHelperRegistry) registryMap.get(key);
      for (Iterator regIter = registry.helperMap.keySet().iterator(); regIter.hasNext();) {
        String name = (String)regIter.next();
        Object helper = registry.helperMap.get(name); // helper may be null!
        String helperName = (helper == null ? "(not helped)" : helper.getClass().getName());
        logger.info("\t"+
                     (name == null ? "DEFAULT" : name)+
                     " = "+helperName);
      }
    }
  }


}
