package com.jalmedex.utils.resource;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.resource.CCResourceBundle;
import com.jalmedex.resource.CCResourceBundleUtils;
import com.jalmedex.resource.CCResourceException;
import com.jalmedex.resource.ResourceKey;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Simple implementation of the CCResourceBundle interface.
 */
public class SimpleResourceBundle implements CCResourceBundle {
  
    /**
     * The logger is named after this class.
     */
    private static final Logger logger = 
      LogControl.getLogger(SimpleResourceBundle.class);
    
  /**
   * The bundle loaded by the constructor is always at index 0, and any parent bundles follow it.
   */
  protected ArrayList resourceBundles = new ArrayList();
  
  /**
   * Create an empty SimpleResourceBundle instance.
   */
  public SimpleResourceBundle() {} 
  
  /**
   * Create a SimpleResourceBundle instance for the given bundleLocation.  The 
   * bundleLocation is a property bundle name using package notation.
   * No chained bundles are used.
   * 
   * @param bundleLocation the location of the bundle to load
   */
  public SimpleResourceBundle(String bundleLocation) {
    // A null parent means this instance holds only its own bundle.
    this(bundleLocation, null);
  }
  
  /**
   * Create a SimpleResourceBundle instance for the given bundleLocation.  The 
   * bundleLocation is a property bundle name using package notation.
   * If a parent bundle is given then resources are looked up from 
   * the parent should a resource not be found in the local bundles.
   * 
   * @param bundleLocation the location of the bundle to load
   * @param parentBundle a CCResourceBundle to treat as a parent
   */
  public SimpleResourceBundle(String bundleLocation, CCResourceBundle parentBundle) {
    // The context class loader is read once, at construction. Later changes to the thread's loader
    // have no effect on this instance.
    this(bundleLocation, parentBundle, Thread.currentThread().getContextClassLoader());
  }
  /**
   * Create a SimpleResourceBundle instance for the given bundleLocation.  The 
   * bundleLocation is a property bundle name using package notation.
   * If a parent bundle is given then resources are looked up from 
   * the parent should a resource not be found in the local bundles.  Note that
   * the new bundle is created using the given classLoader and <b>not</b> using the 
   * context class loader of the thread.
   * 
   * @param bundleLocation the location of the bundle to load
   * @param parentBundle a CCResourceBundle to treat as a parent
   * @param classLoader a ClassLoader to use for loading the bundle
   */
  public SimpleResourceBundle(String bundleLocation, CCResourceBundle parentBundle, ClassLoader classLoader) {
    try {
      // The default locale is fixed at construction, so changing the default locale later does not
      // reload the bundle.
      resourceBundles.add(ResourceBundle.getBundle(bundleLocation, Locale.getDefault(), classLoader));
    } catch(MissingResourceException e) {
      logger.error("missing resource bundle '" + bundleLocation + "'");
      // An empty property bundle stands in for the missing one, so index 0 is always filled and
      // lookups find nothing instead of failing. Reading an empty in-memory stream is not expected
      // to raise an IOException.
      try {
        resourceBundles.add(new PropertyResourceBundle(new ByteArrayInputStream(new byte[0])));
      } catch (IOException ex) {
        // ignore
      }
    }
    if(parentBundle != null) {
      // The parent's bundles are copied as they are now. Bundles the parent gains later are not
      // seen here.
      resourceBundles.addAll(parentBundle.getResourceBundles());      
    }
  }
  
  /**
   * Get a list of all the bundles used by this bundle
   * 
   * @return a list of the bundles
   */
  public List getResourceBundles() {
    // This is a read-only view of the live list, so it reflects anything a subclass adds to
    // resourceBundles afterwards.
    return Collections.unmodifiableList(resourceBundles);
  }
  
  /**
   * Get a string from the resource bundle given a resource key.  If the resource
   * cannot be found an empty string is returned.
   * 
   * @param key the resource key
   * @return a string containing the resource value
   */
  public String getResourceString(ResourceKey key) {
    String value = CCResourceBundleUtils.getTextForKey(getResourceBundles(), key);
    // Callers cannot tell a missing key apart from a value that is really empty.
    if (value == null) {
      value = "";
      logger.warning("Unable to getResourceString : " + key.getKey());
    }
    return value;
  }
  
  /**
   * Get an int from the resource bundle given a resource key.  If the resource
   * cannot be found, or can't be converted to an int zero is returned.
   * 
   * @param key the resource key
   * @return an int corresponding to the resource value
   */
  public int getResourceInt(ResourceKey key) {    
      try {
        return CCResourceBundleUtils.getIntForKey(getResourceBundles(), key);
      } 
      catch (CCResourceException e) {
        logger.warning(e.getMessage());
      }
    // A zero is returned both for a missing or unparsable value and for a stored 0. Only
    // CCResourceException is caught, so other exceptions propagate.
    return 0;
  }
}
