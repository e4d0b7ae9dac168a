package com.jalmedex.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Properties;

/**
 * Helper class to load a config file. It
 * searches the following places for the named 
 * file:
 * 
 *  <ol>
 *   <li>The directory named by the system property <code>"capeconnect.config.dir"</code> (if set).
 *   <li>A parent directory named <code>Licenses</code>.
 *   <li>The current directory.
 *   <li>The directory under the name <code>conf</code>.
 *   <li>The directory under the name <code>config</code>.
 *   <li>The directory under the name <code>etc</code>.
 *  </ol>
 *
 * When loading properties, the root of the CLASSPATH is searched
 * if none of these directories holds the file.
 */
public class ConfigFileFinder {
  public static final String CONFIG_DIR_PROPERTY = "capeconnect.config.dir";

  /**
   * Indices give the search order. Slot 0 stays null until the config-dir property is first found
   * set, and then keeps that directory for the life of the class.
   */
  private static File[] searchDirs;

  static {
    searchDirs = new File[] {
      null, // Placeholder for property search dir
      new File(".."+File.separator+"Licenses"),
      new File("."),
      new File("conf"),
      new File("config"),
      new File("etc")
    };
  }




 /**
  * Get a reference to a config file.
  * <p>
  * Config files are searched for in the following order:
  * <ol>
  *  <li>capeconnect.config.dir system property dir(if set)<li>../Licenses<li>Current dir<li>conf<li>config<li>etc
  * </ol>
  * @param filename the name of the config file to search for.
  * @return the reference to the config file (may be null if the file was not found).
  * @exception IOException if the privileged search fails with an I/O error.
  * @exception SecurityException if the security policy prevents access.
  */
  public static File findConfigFile(final String filename)
    throws IOException {

    try {
      // The search runs inside doPrivileged so that the existence checks are made with this
      // class's permissions rather than those of every caller on the stack.
      return (File)AccessController.doPrivileged(
        new PrivilegedExceptionAction() {
          public Object run() throws IOException {
            return doFindConfigFile(filename);
          }
        }
      );
    }
    catch(java.security.PrivilegedActionException pae) {
      // run() declares only IOException, so that is the only checked exception this can wrap.
      throw (IOException)pae.getException();
    }
    catch(SecurityException se) {
      throw new SecurityException("Security policy prevents search for file "+filename+": "+se);
    }
  }

  /**
   * Internal search function that does the real work of the search.
   */
  private static File doFindConfigFile(String filename) {

    File f = null;
    SecurityException sec = null;

    for (int i = 0; i < searchDirs.length; ++i) {
      if (searchDirs[i] == null) {
        // This is read on each search while slot 0 is still null, so setting the property later
        // still takes effect until the first time it is found set.
        String cfgDirName = System.getProperty(CONFIG_DIR_PROPERTY, null);
        if (cfgDirName == null) {
          continue;
        }
        searchDirs[i] = new File(cfgDirName);
      }
      f = new File(searchDirs[i], filename);
      try {
        // A SecurityException from one directory does not end the search, so a later directory can
        // still supply the file.
        if (f.exists()) {
          return f;
        }
      }
      catch(SecurityException se) {
        // Don't stop the search immediately, but record the exception
        if (sec == null) {
          sec = se;
        }
      }
    }

    // Did a security exception occur?
    if (sec != null) {
      // This is reached only when no directory held the file. The first recorded exception is the
      // one thrown.
      throw sec;
    }

    // Indicate we couldn't find the file, not an error
    return null;
  }





  /**
   * Locate a properties file in the application config directory
   * and load it.
   *
   * @param filename The name of the properties file.
   * @return the properties file as a java.util.Properties object
   * @throws Exception if the file cannot be accessed
   *         for some reason.
   */
  public static Properties loadProperties(String filename)
    throws Exception {
    // The file system is searched before the classpath, so a file in a search directory wins over
    // a resource of the same name.
    File f = findConfigFile(filename);
    if (f  == null) {
      // Maybe the property file is located in a JAR ?
      // Try to load it from the CLASSPATH
      Properties data = findConfigFromClasspath(filename);
      if (data != null)
        return data;
      throw new FileNotFoundException("Cannot find properties file: "
        + filename);
    }

    return loadProperties(f);
  }

  /**
   * Load a properties file.
   * @param file the properties file object
   * @return the contents of the properties file in a Properties object
   * @throws IOException if any I/O error occurs
   */
  public static Properties loadProperties(File file) throws IOException {
    Properties props = new Properties();
    FileInputStream fis = null;
    try {
      // The file is opened inside doPrivileged so the read permission is checked against this
      // class.
      fis = (FileInputStream)AccessController.doPrivileged(
        new PrivilegedExceptionAction() {
          public Object run() throws Exception {
            return new FileInputStream(file);
          }
        }
      );
      props.load(fis);
    }
    catch (IOException e) {
      throw e;
    }
    catch(Exception e) {
      // A failed open arrives wrapped in PrivilegedActionException, so it lands here and is
      // rethrown as a plain IOException carrying only the message.
      throw new IOException(e.getMessage());
    }
    finally {
      // Close errors are printed rather than thrown, so properties that loaded are still returned.
      if (fis != null) {
        try {
          fis.close();
        }
        catch(Exception e) {
          e.printStackTrace();
        }
      }
    }
    return props;
  }

  /**
   * Looks for a config (properties) file from the classpath,
   * so that it can load config files stored in a jar file
   * @param filename the config filename
   * @return the potential config file content
   */
  private static Properties findConfigFromClasspath(final String filename)
        throws IOException {
    InputStream in = null;
    Properties data = new Properties();
    try {
      in = ConfigFileFinder.class.getResourceAsStream("/" + filename);
      // The leading slash above resolves the name from the classpath root, not this class's
      // package. A missing resource comes back as null.
      if (in == null) {
        throw new IOException("Unable to locate config file "
          + filename + " in CLASSPATH");
      }
      data.load(in);

    }
    finally {
      if (in != null)
        try {
          in.close();
        }
        catch (IOException close_err) {
          close_err.printStackTrace();
        }
    }


    return data;
  }
}
