package com.jalmedex.utils;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * This class contains utility methods for setting and
 * retrieving properties. The JalmeDex installation directory
 * and its Server and Studio directories are derived here.
 */
public class PropertyUtils {
  /**
   * The PropertyUtils class logger
   */
  private final static Logger logger =
    LogControl.getLogger(PropertyUtils.class);
  /**
   *the jalmedex.home system property to use to set the path to the installation directory
   */
  private final static String JALMEDEX_HOME = "jalmedex.home";
  /**
   *the Server installation directory under the $JALMEDEX_HOME installation directory
   */
  private final static String DIR_SERVER = "Server";
  /**
   *the Studio installation directory under the $JALMEDEX_HOME installation directory
   */
  private final static String DIR_STUDIO = "Studio";
  /**
   *the JalmeDex HOME directory
   */
  private static String jalmedexHome;
  /**
   *tokens that are used for project properties
   */
  private final static String[] tokens = {"project.home", JALMEDEX_HOME};

  /**
   * Thrown when the CC_HOME directory cannot be determined
   */
  public static class CannotResolveCCHome extends RuntimeException {
    public CannotResolveCCHome(String reason) {
      super(reason);
    }
  }

  private PropertyUtils() {
    // prevent instantiation
  }

  /**
   * Returns the explicitly specified jalmedex.home system property.
   * If this system property is not set, then the following mechanisms
   * attempt to resolve it:
   * <ol>
   * <li>The JVM classpath is scanned for an entry containing either capeconnect.jar
   * or capeconnect-client.jar or studio.jar.
   * <br><B>Note:</B> If a classpath entry is found for e.g. studio.jar but not for capeconnect.jar
   * or capeconnect-client.jar then there might be a risk of wrongly determining JALMEDEX_HOME</li>
   * <li>The user's current working directory is used, or its parent or grand parent.</li>
   * </ol>
   * The resolved value is cached and also set as the jalmedex.home system property,
   * so that subseqent calls to this method reuse the once-resolved value.
   *
   * @return returns the path to the installation directory
   */
  public synchronized static String getJalmeDexHome() {
    // Once resolved, the cached value wins, even if the jalmedex.home system property changes
    // later. Only resetJalmeDexHome clears it.
    if (jalmedexHome != null) {
      return jalmedexHome;
    }

    String capehome = null;

    // Try with system property first
    // - this allows the default (resolved) jalmedex.home to be explicitly set
    logger.debug("check if jalmedex.home system property is set");
    // An explicit jalmedex.home is used only if it names a directory that holds both Server and
    // Studio. Otherwise the classpath and working-directory probes still run.
    capehome = isValidHomeDir(getSystemProperty(JALMEDEX_HOME));

    // Try with the server libs
    if (capehome == null) {
      logger.debug("look for location relative to capeconnect.jar classpath entry");
      String[] classpathEntries = getClassPathEntries("capeconnect.jar");
      for (int i = 0; capehome == null && i < classpathEntries.length; i++) {
        // The entry is the directory holding the jar, so "/../.." climbs two levels: a jar in
        // /opt/cc/Server/lib gives /opt/cc. The loop stops at the first valid candidate.
        capehome = isValidHomeDir(classpathEntries[i] + "/../..");
      }
    }

    // Try with the client libs
    if (capehome == null) {
      logger.debug("look for location relative to capeconnect-client.jar classpath entry");
      String[] classpathEntries = getClassPathEntries("capeconnect-client.jar");
      for (int i = 0; capehome == null && i < classpathEntries.length; i++) {
        capehome = isValidHomeDir(classpathEntries[i] + "/../..");
      }
    }

    // Try with Studio
    if (capehome == null) {
      logger.debug("look for location relative to studio.jar classpath entry");
      String[] classpathEntries = getClassPathEntries("studio.jar");
      for (int i = 0; capehome == null && i < classpathEntries.length; i++) {
        capehome = isValidHomeDir(classpathEntries[i] + "/../..");
      }
    }

    String currentDirectory = getSystemProperty("user.dir");

    // Or resolve relative to current dir, parentdir or grandparent dir
    if (capehome == null) {
      logger.debug("try current directory");
      capehome = isValidHomeDir(currentDirectory);
    }
    if (capehome == null) {
      logger.debug("try current directory's parent directory");
      capehome = isValidHomeDir(currentDirectory + "/..");
    }
    if (capehome == null) {
      logger.debug("try current directory's grandparent directory");
      capehome = isValidHomeDir(currentDirectory + "/../..");
    }

    // Nothing is cached on failure, so every later call repeats all the probes and throws again
    // until one succeeds.
    if (capehome == null) {
      logger.fatal("Unable to resolve value for " + JALMEDEX_HOME);
      logger.fatal(" - try passing it in as a system property (i.e. -D" + JALMEDEX_HOME +
        "=<installation directory> )");
      throw new CannotResolveCCHome("Unable to resolve value for " + JALMEDEX_HOME);
    } else {
      // The resolved home is written back to the system property so tokenizeProperty and
      // unTokenizeProperty use the same path.
      jalmedexHome = capehome;
      setSystemProperty(JALMEDEX_HOME, jalmedexHome);
      return jalmedexHome;
    }
  }

  /**
   * Returns the installation directory, or <CODE>null</CODE> if the specified
   * directory is not valid.
   */
  private static String isValidHomeDir(String candidateHomedir) {
    // A blank value counts as unset. After resetJalmeDexHome(true) sets the property to "", the
    // next resolution falls through to the other probes.
    if (candidateHomedir == null || candidateHomedir.trim().length() == 0) {
      logger.debug("candidate " + JALMEDEX_HOME + " is null or zero-length");
      return null;
    }

    String validHomedir = null;
    File directory = new File(candidateHomedir);
    // Debug message
    logger.debug(new StringBuffer().append("checking candidate ").append(JALMEDEX_HOME).append(" [").append(directory.getAbsolutePath()).append("]").toString());

    if (directory.exists() && directory.isDirectory()) {
      File serverDir = new File(directory, DIR_SERVER);
      File studioDir = new File(directory, DIR_STUDIO);
      // A directory is accepted only if it has both subdirectories. One alone is not enough.
      if (serverDir.exists() && serverDir.isDirectory() && studioDir.exists() && studioDir.isDirectory()) {
        try {
          // The canonical form removes the "/../.." segments, so the cached home is a plain path.
          // If canonicalisation fails, validHomedir stays null and the candidate is rejected.
          validHomedir = directory.getCanonicalPath();
        } catch (IOException exp) {
          if (logger.isDebugEnabled()) {
            logger.debug("getCanonicalPath for " + directory.getPath() + " failed: " + exp.getMessage());
          }
        }
        logger.debug("resolved " + JALMEDEX_HOME + " = [" + validHomedir + "]");
      } else {
        logger.debug("candidate " + JALMEDEX_HOME + " [" + directory.getAbsolutePath() + "] does not contain " + DIR_STUDIO + " and " + DIR_SERVER + " subdirectories");
      }
    } else {
      logger.debug("candidate " + JALMEDEX_HOME + " [" + directory.getAbsolutePath() + "] is not a directory");
    }

    return validHomedir;
  }

  /**
   * Returns the CCHome/Server directory.
   */
  public static String getCCHome() {
    // This throws CannotResolveCCHome if the home cannot be resolved.
    return new StringBuffer()
      .append(getJalmeDexHome())
      .append(File.separator)
      .append(DIR_SERVER)
      .toString();
  }

  /**
   * Returns the CSHome/Studio directory.
   */
  public static String getCSHome() {
    return new StringBuffer()
      .append(getJalmeDexHome())
      .append(File.separator)
      .append(DIR_STUDIO)
      .toString();
  }

  /**
   * Returns the entries in the classpath containing the specified marker jar.
   * The location of the marker jar is resolved and the parent
   * directory in which it resides is added to the list of classpath
   * entries that is returned.
   */
  private static String[] getClassPathEntries(String markerJar) {

    List entries = new ArrayList();

    String javaClassPath = getSystemProperty("java.class.path");

    StringTokenizer pathElements =
      new StringTokenizer(javaClassPath, File.pathSeparator);
    while (pathElements.hasMoreTokens()) {
      String pathElement = pathElements.nextToken();

      // Entries are matched by name suffix only, so any entry whose name ends with the marker
      // counts.
      if (pathElement.endsWith(markerJar)) {
        logger.debug("found classpath entry containing marker jar [" + pathElement + "]");
        File markerJarFile = new File(pathElement);
        // Entries missing on disk are skipped, so the result may be empty and the caller's loop
        // then tries nothing.
        if (markerJarFile.exists() && markerJarFile.isFile()) {
          logger.debug("absolute location = [" + markerJarFile.getAbsolutePath() + "]");
          entries.add(markerJarFile.getAbsoluteFile().getParentFile().getAbsolutePath());
        } else {
          logger.debug("classpath entry [" + pathElement + "] location does not exist");
        }
      }
    }
    return (String[]) entries.toArray(new String[entries.size()]);
  }

  /**
   * Returns the system property.
   *
   * @param systemProperty The name of the system property.
   *
   * @return The system property value.
   */
  public static String getSystemProperty(String systemProperty) {
    // Any exception, such as a SecurityException or a null name, gives null, the same as an unset
    // property.
    try {
      String property = System.getProperty(systemProperty);
      if (logger.isDebugEnabled()) {
        logger.debug("System property [" + systemProperty + "]: " + property);
      }
      return property;
    } catch (Exception ex) {
      // Debug message
      logger.debug("Unable to getSystemProperty : " + systemProperty);
    }
    return null;
  }

  /**
   * Returns a system property as a boolean.
   *
   * @param systemProperty The name of the system property.
   *
   * @return The system property value.
   */
  public static boolean getSystemPropertyAsBoolean(String systemProperty) {
    String value = getSystemProperty(systemProperty);

    if (value != null) {
      try {
        // The result is true only for "true" in any case; every other text gives false.
        return (new Boolean(value)).booleanValue();
      } catch (Exception ex) {
        // Debug message
        logger.debug("Unable to find System Property : " + systemProperty);
        return false;
      }
    } else {
      return false;
    }
  }

  /**
   * Returns a system property as an int.
   *
   * @param systemProperty The name of the system property.
   *
   * @return The system property value.
   */
  public static int getSystemPropertyAsInt(String systemProperty) {
    // An unset or unparsable property gives -1.
    return getSystemPropertyAsInt(systemProperty, -1);
  }

  /**
   * Returns a system property as an int.
   *
   * @param systemProperty The name of the system property.
   * @param defaultValue   The default value of the system property.
   *
   * @return The system property value.
   */
  public static int getSystemPropertyAsInt(String systemProperty, int defaultValue) {
    String value = getSystemProperty(systemProperty);

    if (value != null) {
      try {
        // Text like "12abc", or a value outside int range, fails to parse and gives defaultValue.
        return (new Integer(value)).intValue();
      } catch (Exception ex) {
        logger.error("Unable to find System Property : " + systemProperty);
        return defaultValue;
      }
    } else {
      return defaultValue;
    }
  }

  /**
   * Returns a Properties object which has the non-system properties.
   *
   * @param filename The name of the properties file.
   *
   * @return The Properties object with properties in it.
   */
  public static java.util.Properties loadProperties(String filename) {
    // An empty Properties is returned when filename is null or loading fails, never null.
    Properties props = new Properties();
    try {
      if (filename != null) {
        InputStream is = new FileInputStream(filename);
        if (is != null) {
          props.load(is);
        }
      }

    } catch (Exception ex) {
      logger.error("Error loading " + filename + " file", ex);
    }
    return props;
  }

  /**
   * Saves the non-system properties object to a specified file.
   *
   * @param filename The file to save the non-system properties.
   * @param props    The non-system properties.
   * @param message  A message to describe the file.
   */
  public static void saveProperties(String filename, Properties props, String message) {
    try {
      // A failed save is only logged; the caller gets no signal.
      FileOutputStream outs = new FileOutputStream(filename);
      props.store(outs, message);
    } catch (Exception ex) {
      logger.error("Error saving " + filename + " file", ex);
    }
  }

  /**
   * Sets a system property.
   *
   * @param key   The name of the system property.
   * @param value The value of the system property.
   */
  public static void setSystemProperty(String key, String value) {
    try {
      System.setProperty(key, value);
    } catch (Exception ex) {
      logger.error("Unable to setSystemProperty : " + key + " with value : " + value, ex);
    }
  }

  /**
   * Tokenizes a property value using a defined set of tokens.
   *
   * @param propertyValue The property value.
   *
   * @return The tokenized String.
   */
  public static String tokenizeProperty(String propertyValue) {
    // The tokens are replaced in array order, project.home first. With project.home=/opt/cc/proj
    // and jalmedex.home=/opt/cc, "/opt/cc/proj/x" becomes "${project.home}/x". The reverse order
    // would give "${jalmedex.home}/proj/x".
    if (propertyValue != null) {
      for (int i = 0; i < tokens.length; i++) {
        String token = tokens[i];
        String tokenSysProp = getSystemProperty(token);

        //a project property has a name attribute, so check that we are not tokenizing it
        int checkIfProperty = propertyValue.indexOf("name=\"" + token + "\"");

        if (tokenSysProp != null && token != null && checkIfProperty == -1) {
          propertyValue = StringUtils.replaceString(propertyValue, tokenSysProp, "${" + token + "}", true);
        }
      }
    }
    return propertyValue;
  }

  /**
   * Untokenizes a property value using a defined set of tokens.
   *
   * @param propertyValue The property value.
   *
   * @return The untokenized String.
   */
  public static String unTokenizeProperty(String propertyValue) {
    if (propertyValue != null) {
      for (int i = 0; i < tokens.length; i++) {
        String token = tokens[i];
        String tokenSysProp = getSystemProperty(token);
        // Only the literal ${name} form is replaced, using the current system property value.
        token = "${" + token + "}";

        if (tokenSysProp != null && token != null) {
          propertyValue = StringUtils.replaceString(propertyValue, token, tokenSysProp, true);
        }
      }
    }
    return propertyValue;
  }

  /**
   * Resets the resolved jalmedex.home value and, if requested, sets the
   * jalmedex.home system property to an empty string.
   *
   * @param resetSystemProperty should system property be reset
   */
  static void resetJalmeDexHome(boolean resetSystemProperty) {
    // This clears only the cache. Without resetting the property, the next call gets the old path
    // back from the system property.
    jalmedexHome = null;
    if (resetSystemProperty) {
      setSystemProperty(JALMEDEX_HOME, "");
    }
  }
}
