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
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

public class PropertyUtils {
	private static final Logger logger = LogControl.getLogger(PropertyUtils.class);

	private static final String JALMEDEX_HOME = "jalmedex.home";
	private static final String DIR_SERVER = "Server";
	private static final String DIR_STUDIO = "Studio";

	private static String jalmedexHome;
	
	/** Tokens for property values considered to be in need of Java System property interpolation */
	private static final String[] tokens = { "project.home", JALMEDEX_HOME };


	/** This is a utilities class, so it is not instantiable. */
	private PropertyUtils() { }

	/** Return the actual full path to the jalmedex/Server directory */
	public static String getCCHome() {
		return getJalmeDexHome() + File.separator + DIR_SERVER;
	}

	/** Return the actual full path to the jalmedex/Studio directory */
	public static String getCSHome() {
		return getJalmeDexHome() + File.separator + DIR_STUDIO;
	}

	/**
	 * Resolve jalmedex.home and compute the true absolute path to it.
	 *
	 * The value of jalmedex.home is resolved using a search path order comprising the following:
	 *
	 * a) external java system property jalmedex.home passed into JVM when JVM was started
	 *
	 * b) relative location of capeconnect.jar
	 * 
	 * c) relative location of capeconnect-client.jar
	 * 
	 * d) relative location of studio.jar
	 * 
	 * e) current directory
	 * 
	 * f) parent of current directory
	 *
	 * g) grandparent of current directory
	 *
	 * If a candidate jalmedex.home location is resolved then it is validated as being a directory
	 * containing a jalmedex/Server and jalmedex/Studio subdirectory.
	 *
	 * @return String pointing to the true absolute location of the jalmedex.home directory
	 */
	public static synchronized String getJalmeDexHome () {
		// Do this only once
		if (jalmedexHome != null) {
			// Cached until resetJalmeDexHome. The method is synchronized, so concurrent first
			// callers resolve it only once.
			return jalmedexHome;
		}
		String capehome = null;
		// check if jalmedex.home is set as a system property
		logger.debug("check if jalmedex.home system property is set");
		// An unset, blank or non-qualifying property falls through to the classpath searches
		// instead of failing.
		capehome = isValidHomeDir(getSystemProperty(JALMEDEX_HOME));
		if (capehome == null) {
			logger.debug("look for location relative to capeconnect.jar classpath entry");
			String[] classpathEntries = getClassPathEntries("capeconnect.jar");
			for (int i = 0; capehome == null && i < classpathEntries.length; i++) {
				// Entries are the jar's directory, so this goes two levels up:
				// home/Server/lib/capeconnect.jar gives home.
				capehome = isValidHomeDir(classpathEntries[i] + "/../..");
			}
		}
		if (capehome == null) {
			logger.debug("look for location relative to capeconnect-client.jar classpath entry");
			String[] classpathEntries = getClassPathEntries("capeconnect-client.jar");
			for (int i = 0; capehome == null && i < classpathEntries.length; i++) {
				capehome = isValidHomeDir(classpathEntries[i] + "/../..");
			}
		}
		if (capehome == null) {
			logger.debug("look for location relative to studio.jar classpath entry");
			String[] classpathEntries = getClassPathEntries("studio.jar");
			for (int i = 0; capehome == null && i < classpathEntries.length; i++) {
				capehome = isValidHomeDir(classpathEntries[i] + "/../..");
			}
		}

		String currentDirectory = getSystemProperty("user.dir");

		// check to see if we are the current Java dir?
		if (capehome == null) {
			logger.debug("try current directory");
			capehome = isValidHomeDir(currentDirectory);
		}

		// check to see if we are a child dir of jalmedex.home (i.e. bin. As in ServerIDE\bin)
		if (capehome == null) {
			logger.debug("try current directory's parent directory");
			capehome = isValidHomeDir(currentDirectory + "/..");
		}
		
		// check to see if we are a grandchild dir of jalmedex.home
		if (capehome == null) {
			logger.debug("try current directory's grandparent directory");
			capehome = isValidHomeDir(currentDirectory + "/../..");
		}

		if (capehome == null) {
			logger.fatal("Unable to resolve value for jalmedex.home");
			logger.fatal(" - try passing it in as a system property (i.e. -Dcapeclear.home=<installation directory> )");
			// Unchecked, so callers of getCCHome and getCSHome receive it too.
			throw new CannotResolveCCHome("Unable to resolve value for jalmedex.home");
		}
		else {
			jalmedexHome = capehome;
			// set System property for future use. 
			setSystemProperty(JALMEDEX_HOME,jalmedexHome);
			return jalmedexHome;
		}
	}

	static void resetJalmeDexHome (boolean resetSystemProperty) {
		jalmedexHome =  null;
		// isValidHomeDir rejects an empty value, so the next lookup searches again instead of
		// reusing the old property.
		if (resetSystemProperty) setSystemProperty(JALMEDEX_HOME,"");
	}

	/**
	 * Check if the candidate value is a valid jalmedex.home directory
	 *
	 * @param candidateHomedir String to check to see if it is a valid jalmedex.home directory
	 * @return String containing validated jalmedex.home directory, null if no valid home is found
	 */

	private static String isValidHomeDir(String candidateHomedir) {
		String validHomedir = null;
		// Null, empty and whitespace-only candidates are rejected before the filesystem is
		// touched.
		if (candidateHomedir != null && candidateHomedir.trim().length() != 0) {
			File directory = new File(candidateHomedir);
			logger.debug("checking candidate " + JALMEDEX_HOME + " [" +directory.getAbsolutePath() + "]");
			if (directory.exists() && directory.isDirectory()) {
				File serverDir = new File(directory, DIR_SERVER);
				File studioDir = new File(directory, DIR_STUDIO);
				// Both Server and Studio must exist as directories; either one alone does not
				// qualify.
				if (serverDir.exists() && serverDir.isDirectory() && studioDir.exists() && studioDir.isDirectory()) {
					// strip out all the parent pathnames to the actual value
					// of jalmedex.home
					try {
						// The canonical form collapses the "/.." segments that callers append.
						validHomedir = directory.getCanonicalPath();
					} catch (IOException exp) { // the candidate is then not resolved
						// A canonicalization failure leaves the result null, so the search moves
						// on to the next candidate.
						if (logger.isDebugEnabled()) {
							logger.debug("getCanonicalPath for " + directory.getPath() + " failed: " + exp.getMessage());
						}
					}
					logger.debug("resolved " + JALMEDEX_HOME + " = [" +validHomedir + "]");
				}
				else {
					logger.debug("candidate " + JALMEDEX_HOME + " [" +directory.getAbsolutePath() + "] does not contain " + DIR_STUDIO + " and " + DIR_SERVER + " subdirectories");
				}
			}
			else {
				logger.debug("candidate " + JALMEDEX_HOME + " [" +directory.getAbsolutePath() + "] is not a directory");
			}
		}
		else {
			logger.debug("candidate " + JALMEDEX_HOME + " is null or zero-length");
		}
		return validHomedir;
	}


	/**
	 * Check local Java classpath for entries that end with the name of a
	 * marker jar and exist as files.
	 *
	 * @param markerJar name of the marker jar (e.g. studio.jar)
	 * @return String[] of the parent directories of the matching classpath
	 *         entries
	 */
	private static String[] getClassPathEntries(String markerJar) {
		List entries = new ArrayList();
		String pathElement;
		File markerJarFile;
		StringTokenizer pathElements = null;
		String javaClassPath = getSystemProperty("java.class.path");
		pathElements = new StringTokenizer(javaClassPath, File.pathSeparator);
		while (pathElements.hasMoreTokens()) {
			pathElement = pathElements.nextToken();
			// Suffix test on the raw entry, so any entry whose name ends with the marker matches.
			// Directories and missing files are filtered out next.
			if (pathElement.endsWith(markerJar)) {
				logger.debug("found classpath entry containing marker jar [" + pathElement + "]");
				markerJarFile = new File(pathElement);
				if (markerJarFile.exists() && markerJarFile.isFile()) {
					logger.debug("absolute location = [" + markerJarFile.getAbsolutePath() + "]");
					// Parent directory, absolute but not canonical. Classpath order is kept, so
					// the earliest match is tried first.
					entries.add(markerJarFile.getAbsoluteFile().getParentFile().getAbsolutePath());
				}
				else {
					logger.debug("classpath entry [" + pathElement + "] location does not exist");
				}
			}
		}
		return (String[]) entries.toArray(new String[entries.size()]);
	}


	/**
	 * Retrieve a System property from the execution environment.
	 *
	 * This is the environment set via -Dname=value when the JVM starts
	 *
	 * @param name Name of property
	 * @return String assigned to Property, null if it doesn't exist
	 */
	public static String getSystemProperty(String name) {
		// Exceptions such as SecurityException are swallowed and reported as null.
		try {
			String property = System.getProperty(name);
			if (logger.isDebugEnabled()) {
				logger.debug("System property [" + name + "]: "+ property);
			}
			return property;
		} catch (Exception ex) {
			logger.debug("Unable to getSystemProperty : " + name);
			return null;
		}
	}

	/**
	 * Retrieve a boolean System property from the execution environment.
	 *
	 * This is the environment set via -Dname=value when the JVM starts
	 *
	 * @param name Name of property
	 * @return boolean (or false if property is null or has invalid value)
	 */
	public static boolean getSystemPropertyAsBoolean(String name) {
		String value = getSystemProperty(name);
		if (value != null) {
			try {
				// Only "true", in any letter case, yields true. Anything else gives false without
				// an exception.
				return new Boolean(value).booleanValue();
			} catch (Exception ex) {
				logger.debug("Unable to find System Property : " + name);
				return false;
			}
		}
		return false;
	}

	/**
	 * Retrieve an integer System property from the execution environment.
	 *
	 * This is the environment set via -Dname=value when the JVM starts
	 *
	 * @param name Name of property
	 * @return integer (or -1 if property is null or has invalid value)
	 */
	public static int getSystemPropertyAsInt(String name) {
		return getSystemPropertyAsInt(name,-1);
	}

	/**
	 * Retrieve an integer System property from the execution environment.
	 *
	 * This is the environment set via -Dname=value when the JVM starts
	 *
	 * @param name Name of property
	 * @return integer (or default if property is null or has invalid value)
	 */
	public static int getSystemPropertyAsInt(String name, int dflt) {
		String value = getSystemProperty(name);
		if (value != null) {
			try {
				// A non-numeric or out-of-range value, e.g. "12a", falls back to dflt and is
				// logged as an error.
				return new Integer(value).intValue();
			} catch (Exception ex) {
				logger.error("Unable to find System Property : " + name);
				return dflt;
			}
		}
		return dflt;
	}


	/**
	 * Opens the named properties file from the filesystem and loads it
	 * into memory. Errors are logged and an empty or partially filled
	 * Properties object is returned.
	 *
	 * @see    java.util.Properties
	 * @param  filename The name of the file that should be loaded
	 * @return A Properties object containing the loaded properties
	 */
	public static Properties loadProperties(String filename) {
		Properties props = new Properties();

		try {
			// A null filename yields empty properties. A missing or unreadable file is logged, and
			// whatever was read so far is returned.
			if (filename != null) {
				InputStream is = new FileInputStream(filename);
				if (is != null) {
					try {
						props.load(is);
					} finally {
						is.close();
					}
				}
			}

		} catch (Exception e) {
			logger.error("Error loading " + filename + " file", e);
		}
		return props;
	}

	/**
	 * Saves the props to the given file name
	 */
	public static void saveProperties(String filename, Properties props, String message) {
		try {
			FileOutputStream outs = new FileOutputStream(filename);
			// The stream is closed even when store fails. Failures are only logged, never thrown.
			try {
				props.store(outs,message);
			} finally {
				outs.close();
			}
		} catch (Exception e) {
			logger.error("Error saving " + filename + " file", e);
		}
	}


	/**
	 * Sets the name and value of a System property within the execution
	 * environment. Attempts to set an invalid name or value will thwart this
	 * operation.
	 *
	 * @param name Name of property
	 * @param value value of Property
	 */
	public static void setSystemProperty(String name, String value) {
		try {
			// Failures such as a null name or value are logged, not thrown.
			System.setProperty(name, value);
		} catch (Exception ex) {
			logger.error("Unable to setSystemProperty : " + name + " with value : " + value, ex);
		}
	}

	/**
	 * Replaces System property values with tokens referencing the
	 * respective System properties.
	 *
	 * @param  propertyValue String to be examined for System property values.
	 * @return The String with the values replaced by tokens.
	 * @see #unTokenizeProperty(String)
	 */
	public static String tokenizeProperty(String propertyValue) {
		if (propertyValue != null) {
			for (int i = 0; i < tokens.length; i ++) {
				String token = tokens[i];
				String tokenSysProp = getSystemProperty(token);
				// Skipped when the text holds name="<token>", so a definition of the token itself
				// keeps its literal value.
				int checkIfProperty = propertyValue.indexOf("name=\"" + token + "\"");
				if (tokenSysProp != null && token != null && checkIfProperty == -1) {
					// E.g. with jalmedex.home=/opt/cc, "/opt/cc/Server" becomes
					// "${jalmedex.home}/Server". project.home is handled first.
					propertyValue = StringUtils.replaceString(propertyValue, tokenSysProp, "${" + token + "}", true);
				}
			}
		}
		return propertyValue;
	}

	/**
	 * Replaces tokens referencing System property values with their respective
	 * substitutions.
	 *
	 * @param  propertyValue String to be examined for tokens.
	 * @return The String with the tokens replaced.
	 * @see #tokenizeProperty(String)
	 */
	public static String unTokenizeProperty(String propertyValue) {
		if (propertyValue != null) {
			for (int i = 0; i < tokens.length; i ++) {
				String token = tokens[i];
				String tokenSysProp = getSystemProperty(token);
				// Reverses tokenizeProperty: "${jalmedex.home}/Server" becomes "/opt/cc/Server"
				// when jalmedex.home=/opt/cc. An unset property leaves its token in place.
				token = "${" + token + "}";
				if (tokenSysProp != null && token != null) {
					propertyValue = StringUtils.replaceString(propertyValue, token, tokenSysProp, true);
				}
			}
		}
		return propertyValue;
	}

	/**
 	 * Get a property from either the System, or the local Map.
	 * The order of priority is:
	 * <ol>
	 *  <li>If prop exists in System properties, return that;
	 *  <li>Otherwise look in local props;
	 *  <li>If none of that is there, return the dflt;
	 * </ol>
	 *
	 * It is an orthogonal issue as to how the local props get into the Map,
	 * for example, from the command line or from a file etc etc.
	 */
	public static String getSystemOrLocalProperty(String name, Map localProps, String dflt) {
		// System properties take priority over localProps here.
		return getFirstOrSecondProperty(name, System.getProperties(), localProps, dflt);
	}

	/**
 	 * Get a property from a local Map, or the System.
	 * The order of priority is:
         * <ol>
         *  <li>If prop exists in local properties, return that;
	 *  <li>Otherwise look in system props;
	 *  <li>If none of that is there, return the dflt;
	 * </ol>
	 *
	 * It is an orthogonal issue as to how the local props get into the Map,
	 * for example, from the command line or from a file etc etc.
	 */
	public static String getLocalOrSystemProperty(String name, Map localProps, String dflt) {
		// localProps take priority over System properties here.
		return getFirstOrSecondProperty(name, localProps, System.getProperties(), dflt);
	}

	/**
 	 * Get a property from either the first, or the second Map.
	 * The order of priority is:
         * <ol>
         *  <li>If prop exists in first   map, return that;
	 *  <li>Otherwise look in second map;
	 *  <li>If none of that is there, return the dflt;
	 * </ol>
	 */
	public static String getFirstOrSecondProperty(String name, Map first, Map second, String dflt) {
		String result = null;
		if (first != null) {
			// Values must be Strings. A key mapped to null counts as absent, so the second map is
			// consulted.
			result = (String)first.get(name);
		}
		if (result != null) {
			return result;
		}
		if (second != null) {
			result = (String)second.get(name);
		}
		return result == null ? dflt : result;
	}


	/**
	 * Used internally to throw an exception if the jalmedex.home argument
	 * cannot be resolved.
	 */
	public static class CannotResolveCCHome extends RuntimeException {
		public CannotResolveCCHome (String reason) { super(reason); }
	}
}
