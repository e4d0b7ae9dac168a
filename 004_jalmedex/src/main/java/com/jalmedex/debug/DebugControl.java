package com.jalmedex.debug;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedExceptionAction;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Learn how: 
 * - get a DebugFlag
 * - setup defaults
 * - set/override a debug level
 * - ...
 * <p>
 * </p>
 * 
 */

public final class DebugControl {
	// id for properties
	public static final String DEBUG_FILTER_KEY = "debugFilter";
	/**
	 * Maps a flag name to its DebugFlag. setDebugFlag refuses a name that is already present, so
	 * each name maps to one flag for the life of the class.
	 */
	private static final HashMap debugFlags = new HashMap();
	private static boolean initialized = false;
	private static int defaultDebugLevel = 0;
	/**
	 * The order matters: applyFilters(DebugFlag) stops at the first filter that matches a flag.
	 */
	private static final List filterList = new LinkedList();

	static Logger logger;

	/** Directories searched for the properties file */
	private static final File[] propSearch =
		new File[] {
			new File("."),
			new File("conf"),
			new File("config"),
			new File("etc")};

	//------------------------------------------------------------------------
	/**
	  * Get a DebugFlag, creating it if necessary.
	  * If creating the DebugFlag,  the execution filter list will be applied.
	  */

	public synchronized static DebugFlag getDebugFlag(String name) {
		if (!initialized) {
			init();
		}

		DebugFlag flag = (DebugFlag) debugFlags.get(name);

		// if not found add a new DebugFlag and apply rules for it
		if (flag == null) {
			// createDebugFlag has already registered the flag at the default level. A newly
			// created flag is never explicit, so the filters always get a chance to override that
			// level.
			flag = createDebugFlag(name);
			// we don't apply if "explicit" debug level is set
			if (!flag.isExplicit()) {
				applyFilters(flag);
			}

		}

		if (logger.isDebugEnabled()) {
			logger.debug("getDebugFlag(" + name + ") returning " + flag);
		}
		return flag;
	}
	//------------------------------------------------------------------------
	/** Set the DebugFlag for a specified name.
	  * Typically called during initialization.
	  * If already set up, throw an IllegalArgumentException
	  */

	public synchronized static void setDebugFlag(String name, DebugFlag flag) {
		if (!initialized) {
			init();
		}

		DebugFlag oldFlag = (DebugFlag) debugFlags.get(name);
		// A second registration under the same name throws rather than replacing the flag.
		if (oldFlag == null) {
			debugFlags.put(name, flag);
		} else { //we mustn't overwrite existing markers
			throw new IllegalArgumentException(
				"Debug flag " + name + " already set up");
		}
	}

	//------------------------------------------------------------------------
	/** Set or create a debug flag with the given level */
	public synchronized static void setDebugLevel(String name, int level) {
		if (!initialized) {
			init();
		}

		DebugFlag flag = (DebugFlag) debugFlags.get(name);
		if (flag == null) {
			// A flag created here does not pass through the filters. The level given below is the
			// one that applies.
			flag = createDebugFlag(name);
		}

		flag.setDebugLevel(level);
	}

	//------------------------------------------------------------------------
	/** Set the specified debug level for ALL flags.
	  * This method is synchronized so that iterating over the existing DebugFlags does not overlap
	  * a change to the HashMap.
	  * Any DebugFlags that request beyond this point for get set to have this level.
	  */

	public synchronized static void setAllDebugLevels(int level) {
		if (!initialized) {
			init();
		}
		// The stored default is used for flags created later. The loop below also overwrites
		// explicit flags.
		defaultDebugLevel = level;

		Iterator e = debugFlags.entrySet().iterator();
		while (e.hasNext()) {
			Map.Entry nameflag = (Map.Entry) e.next();
			DebugFlag flag = (DebugFlag) nameflag.getValue();
			flag.setDebugLevel(level);
		}
	}

	//------------------------------------------------------------------------
	/** Loads Debug Flags from "debug.properties".
	  * Only the first call has an effect.
	  * If the reading of the debug.properties file fails then default debug levels are used for all
	  * flags.
	  */

	public static void init() {
		if (!initialized) {
			// Set before loading, because loading calls createDebugFlag and setDebugFlag, which
			// would call init again and recurse.
			initialized = true;

			// The logger must exist before loadDebugFlags, because parsing logs through it.
			logger = LogControl.getLogger(DebugControl.class);
			loadDebugFlags("debug.properties");
		}
	}

	//------------------------------------------------------------------------
	/** Load Flags from given properties name.
	  * If there is an exception accessing the debug levels then it is not logged.
	  */

	static void loadDebugFlags(String propertiesFilename) {
		// Any failure leaves all flags at the default level. Nothing is logged.
		try {
			Properties debugProps = readProperties(propertiesFilename);
			parseDebugFlags(debugProps);

		} catch (Exception ioe) {
		} // Do nothing -- debug flags keep the default level
	}

	//------------------------------------------------------------------------
	/** Parse and create the debug flags from the properties
	  */

	static void parseDebugFlags(Properties debugProps) {
		if (logger.isDebugEnabled()) {
			logger.debug("Parsing debug flags: " + debugProps);
		}

		// The filter key is matched ignoring case. Every other key becomes an explicit flag, which
		// filters never change afterwards.
		for (Enumeration e = debugProps.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			String value = debugProps.getProperty(key);

			// check for other special keys
			if (DEBUG_FILTER_KEY.equalsIgnoreCase(key)) {
				if (logger.isDebugEnabled()) {
					logger.debug("found filter list to add: " + value);
				}
				addFilterList(value);
				continue;
			}

			// else assume it's a explicit DebugFlag
			int debugLevel = parseDebugLevel(key, value);

			DebugFlag flag = createDebugFlag(key);
			flag.setDebugLevel(debugLevel);
			flag.setExplicit(true);

			if (logger.isDebugEnabled()) {
				logger.debug(
					"Initialized "
						+ flag
						+ " with debugLevel="
						+ debugLevel);
			}
		}
	}

	public static int parseDebugLevel(String key, String debugLevelValue) {

		// Remove terminating semicolon
		String value;

		if (logger.isDebugEnabled()) {
			logger.debug(
				"debug flag data: key=[" + key + "] value=[" + debugLevelValue + "]");
		}

		// Examples: "yes;" gives 9, " 3 " gives 3, "off" gives 0, and "abc" logs a warning and
		// gives 0. Negative numbers are returned as they are.
		value = debugLevelValue.trim();
		if (value.endsWith(";")) {
			value = value.substring(0, value.length() - 1);
		}

		int debugLevel = 0;
		if ("TRUE".equalsIgnoreCase(value)
			|| "ON".equalsIgnoreCase(value)
			|| "YES".equalsIgnoreCase(value)
			|| "ALL".equalsIgnoreCase(value)) {

			debugLevel = 9;

		} else if (
			"FALSE".equalsIgnoreCase(value) || "OFF".equalsIgnoreCase(value) || "NO".equalsIgnoreCase(value) || "NONE".equalsIgnoreCase(value)) {

			debugLevel = 0;
		}
		//-----
		else {
			try {
				debugLevel = Integer.parseInt(value);
			} catch (NumberFormatException nfe) {
				logger.warning(
					"Parsing debug level value : ["
						+ key
						+ "]=["
						+ value
						+ "] - "
						+ nfe);
				debugLevel = 0;
			}
		}
		return debugLevel;
	}

	//------------------------------------------------------------------------
	static Properties readProperties(final String filename) {
		Properties props = null;
		try {
			// Runs privileged so the lookup is attempted with this class's permissions. Any
			// failure, including a missing file, yields empty Properties, which define no flags.
			props =
				(Properties) AccessController.doPrivileged(
					new PrivilegedExceptionAction() {
					public Object run() throws IOException {
						return _readProperties(filename);
					}
				});
		} catch (Exception se) {
			props = new Properties();

		}
		return props;
	}

	static Properties _readProperties(String filename) throws IOException {
		File file = findFile(filename);
		if (file == null) {
			throw new FileNotFoundException(
				"Cannot find properties file: " + filename);
		}

		Properties props = null;
		FileInputStream fis = null;
		try {
			props = new Properties();
			fis = new FileInputStream(file);
			props.load(fis);
			// log after loading
			try {
				if (logger.isDebugEnabled()) {
					logger.debug(
						"Read debug values from " + file.getAbsolutePath());
				}
			} catch (Throwable error) {
				// ignore fault with logging
				System.err.println(
					"Error during logging: " + " message=" + "Read debug values from " + file.getAbsolutePath());
			}

		} finally {
			if (fis != null) { // close
				try {
					fis.close();
				} catch (Exception e) {
					logger.warning(
						"closing input file" + file.getAbsolutePath(),
						e);
				}
			}
		}

		return props;
	}

	static File findFile(String filename) {
		SecurityException sec = null;

		// Searches ".", "conf", "config" and "etc" in that order; the first existing file wins. A
		// SecurityException is rethrown only when no directory yielded the file, and only the
		// first one is kept.
		for (int i = 0; i < propSearch.length; i++) {
			File f = new File(propSearch[i], filename);
			try {
				if (!f.exists()) {
					continue;
				}
				return f;
			} catch (SecurityException se) {
				if (sec == null) {
					sec = se;
				}
			}
		}
		if (sec == null) {
			return null;
		}
		throw sec;
	}
	//------------------------------------------------------------------------
	/**
	 * Creates a new DebugFlag.
	 *
	 * @param name An DebugFlag name, typically the Class fully qualified name
	 * @return the newly created DebugFlag
	 */

	static DebugFlag createDebugFlag(final String name) {

		DebugFlag flag = new DebugFlag(name);

		// Throws IllegalArgumentException if the name is already registered, so callers look the
		// name up first.
		setDebugFlag(name, flag);

		flag.setDebugLevel(defaultDebugLevel); /* Use the default level */

		if (logger.isDebugEnabled()) {
			logger.debug(
				"createDebugFlag(" + name + ") returning " + flag);
		}
		return flag;
	}

	//------------------------------------------------------------------------
	/** List the Debug Flags, levels and filters to the debug log
	  */

	public synchronized static void dumpDebugFlags() {
		if (!initialized) {
			init();
		}
		// Iterates over a copy, so the listing does not run over debugFlags itself.
		HashMap copyDebugFlags = (HashMap) debugFlags.clone();

		logger.debug(
			"Default debug level = " + defaultDebugLevel);

		for (Iterator e = copyDebugFlags.keySet().iterator();
			e.hasNext();
			) {
			String key = (String) e.next();
			DebugFlag df = (DebugFlag) copyDebugFlags.get(key);

			logger.debug("Debug flag: " + key + " = " + df);
		}

		List list = new LinkedList(filterList);
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			logger.debug("Debug filter: " + iter.next());
		}

	}
	//------------------------------------------------------------------------
	private static void addFilterList(String filterString) {
		if (filterString == null) {
			return;
		}
		// filters are separated by commas
		StringTokenizer tokens = new StringTokenizer(filterString, ",");
		while (tokens.hasMoreTokens()) {
			String token = tokens.nextToken().trim();
			if (token.length() == 0) {
				continue;
			}

			try {
				addFilter(new DebugFilter(token), false);
			} catch (IllegalArgumentException e) {
				logger.info(
					"debug filter expression not valid: "
						+ token
						+ " (reason="
						+ e.getMessage()
						+ ") - skipping");
			}
			// Existing flags that are not explicit are re-evaluated after every entry.
			applyFilters();
		}
	}

	//------------------------------------------------------------------------
	/** Add a DebugFilter to the execution list
	  * If true is passed then the filters will be applied to all EXISTING DebugFlag instances.
	  * @param filter		the DebugFilter to apply
	  * @param applyNow		whether to apply immediately to all existing DebugFlags.
	  */
	public synchronized static void addFilter(DebugFilter filter, boolean applyNow) {
		// New filters are appended, so filters added earlier take precedence when several match.
		filterList.add(filter);
		if (applyNow) {
			if (!initialized) {
				init();
			}
			applyFilters();
		}
	}

	//------------------------------------------------------------------------
	/** Apply the list of filters to all DebugFlags except those that have
	  * the explicit attbute set.
	  */
	public static void applyFilters() {
		if (logger.isDebugEnabled()) {
			logger.info(
				"DebugControl applying all filters ("
					+ filterList.size()
					+ ") to all flags ("
					+ debugFlags.size()
					+ ")");
		}

		for (Iterator flagIter = debugFlags.entrySet().iterator();
			flagIter.hasNext();
			) {
			Map.Entry entry = (Map.Entry) flagIter.next();

			DebugFlag flag = (DebugFlag) entry.getValue();
			if (flag.isExplicit()) {
				continue; /* don't change explicit debug flag */
			}
			applyFilters(flag);
		}

	}

	//------------------------------------------------------------------------
	/** Apply the list of filters to the specified debug flag
	  */
	public static void applyFilters(DebugFlag flag) {
		for (Iterator filterIter = filterList.iterator();
			filterIter.hasNext();
			) {
			DebugFilter filter = (DebugFilter) filterIter.next();
			// try to set the level
			int level = filter.getLevelFor(flag.getName());
			// A negative level means this filter does not match the flag.
			if (level < 0) {
				continue;
			}
			flag.setDebugLevel(level);

			if (logger.isDebugEnabled()) {
				logger.info(
					"DebugFlag("
						+ flag.getName()
						+ " level set to "
						+ level
						+ " by filter "
						+ filter);
			}
			// The first matching filter decides the level.
			break;
		} // next filter
	}

	//------------------------------------------------------------------------
	private DebugControl() {
	}
}
