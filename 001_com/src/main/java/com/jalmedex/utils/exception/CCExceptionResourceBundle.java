/*
 * Lazily builds one shared bundle for CCException messages, adding the JDK resource bundle with
 * base name "CCException" to the inherited bundle list; callers reach it only through getHandle,
 * since the constructor is private.
 */
package com.jalmedex.utils.exception;

import com.jalmedex.utils.resource.SimpleResourceBundle;

import java.util.ResourceBundle;

/**
 * This class defines the resource bundle for the <code>CCException</code> class.
 *
 */
public class CCExceptionResourceBundle extends SimpleResourceBundle {

    private static final String RESOURCE_BUNDLE_NAME = "CCException";
  
    private static CCExceptionResourceBundle bundle;
  
    private CCExceptionResourceBundle() {
      super();
  
      // ResourceBundle.getBundle throws MissingResourceException when no bundle of this base name
      // is found, so getHandle then fails and the cached field stays null.
      resourceBundles.add(ResourceBundle.getBundle(CCExceptionResourceBundle.RESOURCE_BUNDLE_NAME));
    }
  
    public static CCExceptionResourceBundle getHandle() {
      // The first call creates the instance; later calls return that same object.
      if (CCExceptionResourceBundle.bundle == null) {
        CCExceptionResourceBundle.bundle = new CCExceptionResourceBundle();
      }
  
      return CCExceptionResourceBundle.bundle;
    }
}
