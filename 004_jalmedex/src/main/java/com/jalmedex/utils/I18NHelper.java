/*
 * Looks up localized message strings in a package's MessageBundle resource bundle and formats them
 * with MessageFormat. A caller gets a helper through getInstance, which first fixes a process-wide
 * locale from system properties, then returns the helper cached for the bundle name or builds one
 * that loads the bundle by trying several class loaders in turn. Helpers and loaded bundles are
 * held in two static tables shared by every caller. Each msg overload wraps its arguments in an
 * array and hands them to one formatting method; a missing bundle or key gives a fallback string
 * unless a system property makes it throw. The main method merges MessageBundle entries from jar
 * files into one properties file.
 */
package com.jalmedex.utils;

import com.jalmedex.utils.assertion.Assert;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A class to utilize ResourceBundles for Internationalization.
 * 
 * It assumes that the resource bundles are local to the package where the
 * message catalogs are stored and that they are named MessageBundle.
 * 
 * i.e. com.cc.core.nls.MessageBundle.properties
 * com.jalmedex.tools.i18n.MessageBundle.properties
 * 
 * Locale's can be set with System Properties at startup with the following
 * properties: -Dcapeclear.i18n.language=en -Dcapeclear.i18n.country=US
 */
public class I18NHelper {
    /**
     * Simple name appended to a package name to form a bundle name, and the substring main looks
     * for in jar entry names.
     */
    private final static String DEFAULT_BUNDLE_NAME = "MessageBundle";
    final static String LOCALE_LANGUAGE = "jalmedex.i18n.language";
    final static String LOCALE_COUNTRY = "jalmedex.i18n.country";
    final static String EXCEPTION_ON_MISSING_RESOURCE =
        "jalmedex.i18n.exception.on.missing.resource";

  /**
   * Bundle name to loaded ResourceBundle, shared by all helpers and filled only when a load
   * succeeds.
   */
  private static final Hashtable bundles = new Hashtable();
  /**
   * Bundle name to helper; the class loader given to getInstance is not part of the key, so a
   * later call with another loader still gets the first helper built for that name.
   */
  private static final Hashtable helpers = new Hashtable();
  /**
   * When a bundle can't be found and exceptions are off, decides whether a line goes to standard
   * error.
   */
  static boolean LOG_MISSING_RESOURCE_BUNDLE = true;
  /**
   * Set only by the static block; when true, a missing bundle or key throws
   * MissingResourceException instead of falling back.
   */
  static boolean EXCEPTION_ON_MISSING_RES = false;

  /**
   * Set lazily by initLocale and then kept for the life of the class, so later changes to the
   * locale properties have no effect.
   */
  private static Locale locale = null;

  private ResourceBundle bundle;
  private String bundleName;

  static {

    String failOnMissingResources =
        System.getProperty(EXCEPTION_ON_MISSING_RESOURCE);

    // The value is matched case-insensitively: "TRUE", "true" or "1" turn it on; any other value,
    // or no property, leaves it off.
    if(failOnMissingResources != null) {
      failOnMissingResources = failOnMissingResources.toLowerCase();
      if ("true".equals(failOnMissingResources)
        || "1".equals(failOnMissingResources)) {
        EXCEPTION_ON_MISSING_RES = true;
      }
    }
  }

  /**
   * Instances will be allocated as needed.
   */
  private I18NHelper(final String bundleName, final ClassLoader classLoader)
      throws MissingResourceException {
    // Must be set before loadBundle runs, because its missing-bundle exception and log line read
    // this field.
    this.bundleName = bundleName;
    bundle = null;
    // Null when no loader finds the bundle and exceptions are off; each msg call then falls back.
    bundle = loadBundle(bundleName, classLoader);
  }

  /**
   * Construct an I18NHelper object for a given class. The bundle is loaded
   * using the given classes resource loader
   */
  public static I18NHelper getInstance(final Class clazz) {
    final Package p = clazz.getPackage();
    String bundleName;
    // For example com.foo.Bar gives com.foo.MessageBundle; without Package information the package
    // is cut from the class name at its last dot.
    if (p != null) {

      final String packageName = p.getName();
      bundleName = packageName + "." + DEFAULT_BUNDLE_NAME;
    }
    else {
      String name = clazz.getName();
      name = name.substring(0, name.lastIndexOf("."));

      bundleName = name + "." + DEFAULT_BUNDLE_NAME;
    }

    return getInstance(bundleName, clazz.getClassLoader());
  }

  /**
   * Return an instance of an I18NHelper for the given bundleName. The
   * given classLoader is searched first when loading the bundle.
   */
  public static I18NHelper getInstance(final String bundleName,
    final ClassLoader classLoader) throws MissingResourceException {
    // Runs before the cache lookup so that loadBundle's precondition on the locale holds on the
    // first construction.
    initLocale();

    final I18NHelper helper = (I18NHelper)helpers.get(bundleName);
    if (helper != null) {
      return helper;
    }

    // If the constructor throws, nothing is cached, so a later call tries the load again.
    final I18NHelper created = new I18NHelper(bundleName, classLoader);
    helpers.put(bundleName, created);
    return (I18NHelper)helpers.get(bundleName);
  }

  /**
   * Return the message associated with the messageKey from a named bundle
   * 
   * @param messageKey - lookup key
   * @return the message
   */
  public String msg(final String messageKey) {
    return getMessage(bundle, messageKey);
  }

  @SuppressWarnings("boxing")
  public String msg(final String messageKey, final Object arg) {
    return getMessage(bundle, messageKey, arg);
  }

  @SuppressWarnings("boxing")
  public String msg(final String messageKey, final Object arg1,
    final Object arg2) {
    return getMessage(bundle, messageKey, arg1, arg2);
  }

  public String msg(final String messageKey, final Object arg1,
    final Object arg2, final Object arg3) {
    return getMessage(bundle, messageKey, arg1, arg2, arg3);
  }

  public String msg(final String messageKey, final Object[] args) {
    return getMessage(bundle, messageKey, args);
  }

  @SuppressWarnings("boxing")
  public String msg(final String messageKey, final int arg) {
    return getMessage(bundle, messageKey, arg);
  }

  @SuppressWarnings("boxing")
  public String msg(final String messageKey, final boolean flag) {
    return getMessage(bundle, messageKey, flag);
  }

  private static void initLocale() {
    if (locale == null) {
      final String language = System.getProperty(LOCALE_LANGUAGE);

      // A language alone gives a locale with an empty country, e.g. language fr with no country
      // gives Locale("fr", ""); with no language the JVM default is used and the country property
      // is ignored.
      if (language != null) {
        final String country = System.getProperty(LOCALE_COUNTRY);

        if (country != null) {
          locale = new Locale(language, country);
        }
        else {
          locale = new Locale(language, "");
        }
      }
      else {
        locale = Locale.getDefault();
      }
    }
    Assert.PostCondition(locale != null, "locale is null");
  }

  private final ResourceBundle loadBundle(final String bundleName,
    final ClassLoader classLoader) throws MissingResourceException {
    // A bundle already loaded under this name, by any helper, is reused without consulting the
    // class loaders.
    ResourceBundle resourceBundle = (ResourceBundle)bundles.get(bundleName);
    if (resourceBundle == null) {
      Assert.PreCondition(locale != null, "locale is null");

      // Try all relevant classloaders in turn to locate the resource bundle.

      MissingResourceException missingResourceException = null;

      final ClassLoader ccCl = classLoader;
      final ClassLoader ctCl = Thread.currentThread().getContextClassLoader();
      final ClassLoader scCl = ClassLoader.getSystemClassLoader();
      final ClassLoader myCl = getClass().getClassLoader();

      final ClassLoader[] classLoaderSearchList = new ClassLoader[] {
          // classLoader arg - e.g clazz.getClassLoader()
          ccCl,
          // The thread-context classloader
          ctCl,
          // The classloader of the I18NHelperClass itself
          myCl,
          // The system classloader
          scCl};

      // Null loaders are skipped, and the first loader for which getBundle succeeds wins and is
      // cached; getBundle applies its usual fallback from the locale to more general variants and
      // the base bundle.
      for (int i = 0; i < classLoaderSearchList.length; i++) {
        final ClassLoader cl = classLoaderSearchList[i];
        if (cl == null) {
          continue;
        }

        try {
          resourceBundle = ResourceBundle.getBundle(bundleName, locale, cl);
          bundles.put(bundleName, resourceBundle);
          break;
        }
        catch (final MissingResourceException mre) {
          missingResourceException = mre;
        }
      }

      // With exceptions on, the failure from the last loader tried is rethrown, or a new one if
      // every loader was null; otherwise null is returned, optionally after a line on standard
      // error.
      if (resourceBundle == null) {
        if (EXCEPTION_ON_MISSING_RES) {
          if (missingResourceException != null) {
            throw missingResourceException;
          }
          throw new MissingResourceException("No resource bundle",
            this.bundleName, null);
        }
        if (LOG_MISSING_RESOURCE_BUNDLE) {
          System.err.println("Missing resource bundle: " + this.bundleName
            + " classloader=" + classLoader);
        }
      }

    }
    return resourceBundle;
  }

  /**
   * Returns the raw string with no MessageFormat processing, so quotes and braces stay as written;
   * a missing bundle or key returns the key itself unless exceptions are on.
   */
  private final String getMessage(final ResourceBundle resourceBundle,
    final String messageKey) {

    try {
      if (resourceBundle == null) {
        throw new MissingResourceException("No resource bundle",
          bundleName, messageKey);
      }

      return resourceBundle.getString(messageKey);
    }
    catch (final MissingResourceException mre) {
      if (EXCEPTION_ON_MISSING_RES) {
        throw mre;
      }
      return messageKey;
    }
  }

  private final String getMessage(final ResourceBundle resourceBundle,
    final String messageKey, final Object[] args) {
    // Null arguments become empty strings in place, which also changes an array a caller passed
    // through msg(String, Object[]).
    for (int i = 0; i < args.length; i++) {
      if (args[i] == null) {
        args[i] = "";
      }
    }
    try {
      if (resourceBundle == null) {
        throw new MissingResourceException("No resource bundle",
          bundleName, messageKey);
      }

      final String msgFormatStr = resourceBundle.getString(messageKey);
      if (msgFormatStr == null) {
        throw new MissingResourceException(
          "No message format defined in resources bundle", bundleName,
          messageKey);
      }
      // MessageFormat fills {n} placeholders and applies apostrophe quoting, e.g. pattern "Hello
      // {0}" with args {"Bob"} gives "Hello Bob".
      final MessageFormat messageFormat = new MessageFormat(msgFormatStr);
      return messageFormat.format(args);
    }
    catch (final MissingResourceException mre) {
      if (EXCEPTION_ON_MISSING_RES) {
        throw mre;
      }
      // Fallback joins bundle name, key and arguments, e.g. bundle com.x.MessageBundle, key k and
      // args {1, null} give "com.x.MessageBundle::k 1 " because the null became an empty string.
      String msg = bundleName + "::" + messageKey;
      for (int i = 0; i < args.length; i++) {
        msg += (" " + args[i]);
      }
      return msg;
    }
  }

  private final String getMessage(final ResourceBundle resourceBundle,
    final String messageKey, final Object arg) {
    final Object[] args = new Object[] {arg};
    return getMessage(resourceBundle, messageKey, args);
  }

  private final String getMessage(final ResourceBundle resourceBundle,
    final String messageKey, final Object arg1, final Object arg2) {
    final Object[] args = new Object[] {arg1, arg2};
    return getMessage(resourceBundle, messageKey, args);
  }

  private final String getMessage(final ResourceBundle resourceBundle,
    final String messageKey, final Object arg1, final Object arg2,
    final Object arg3) {
    final Object[] args = new Object[] {arg1, arg2, arg3};
    return getMessage(resourceBundle, messageKey, args);
  }

  private final String getMessage(final ResourceBundle resourceBundle,
    final String messageKey, final int arg) {
    // Boxing keeps the value numeric, so MessageFormat formats it as a number, e.g. 1234 as 1,234
    // under an English default locale.
    final Object[] args = new Object[] {new Integer(arg)};
    return getMessage(resourceBundle, messageKey, args);
  }

  private final String getMessage(final ResourceBundle resourceBundle,
    final String messageKey, final boolean arg) {
    // The flag is passed as the text "true" or "false".
    final Object[] args = new Object[] {String.valueOf(arg)};
    return getMessage(resourceBundle, messageKey, args);
  }

  /**
   * Merge a number of resource bundles into a single property file.
   * 
   * <pre>
   * java com.jalmedex.utils.I18NHelper Tools.jar ConnectCommon.jar Connector.jar
   * </pre>
   */
  public static void main(final String[] args) throws Exception {
    Properties global = new Properties();
    // With no arguments, prints usage and exits with status 1.
    if (args.length < 1) {
      System.out.println("Usage: I18NHelper <jar-file-list>");
      System.exit(1);
    }

    int count = 0;
    String list = "";

    for (int i = 0; i < args.length; i++) {
      final String name = args[i];
      list += (" " + name);
      final ZipFile zip = new ZipFile(new File(name));
      try {

      final Enumeration entries = zip.entries();
      while (entries.hasMoreElements()) {
        final ZipEntry entry = (ZipEntry)entries.nextElement();
        final String zipName = entry.getName();

        // Any entry whose path contains MessageBundle is merged, including locale variants such as
        // MessageBundle_fr.properties, so their keys mix into one table.
        if (zipName.indexOf(I18NHelper.DEFAULT_BUNDLE_NAME) >= 0) {
          final InputStream is = zip.getInputStream(entry);
          final Properties p = new Properties();
          try {
            p.load(is);
          }
          finally {
            is.close();
          }
          // On duplicate keys the entry read later wins, so later jars on the command line
          // override earlier ones.
          global.putAll(p);
          count++;
        }
      }
      }
      finally {
        zip.close();
      }
    }

    System.out.println("Merged " + count + " " + DEFAULT_BUNDLE_NAME
      + ".properties");

    // Written to the working directory, replacing any existing file of that name.
    final FileOutputStream out = new FileOutputStream("MessageBundle.properties");
    try {
      global.store(out, "Generated from - " + list);
    }
    finally {
      out.close();
    }
  }

}
