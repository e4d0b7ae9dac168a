/*
 * Creates plain Java objects of a named class through the class loader the superclass builds,
 * optionally hot-deploying that class's library jars. When hot deploy is enabled, each library
 * file is copied to a temp directory and the loader is built over the copies, while a
 * FileListScanner polls the original files and notifies the HotDeployListener when they change.
 * The hot-deploy settings are read once from the system config into static fields shared by every
 * instance. The bean class is loaded on the first createBeanInstance call and cached, and each
 * call returns a fresh instance.
 */
package com.jalmedex.capeconnect.call.ejb.helpers;

import com.jalmedex.capeconnect.api.exception.BadRequestException;
import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.call.ejb.HotDeployListener;
import com.jalmedex.dynread.dirscan.FileListScanListener;
import com.jalmedex.dynread.dirscan.FileListScanner;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.FileUtils;
import com.orbware.config.Config;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

/**
 * This CallHelper lets you invoke methods on JavaBeans. <p/>
 * 
 */

public class JavaBeanCallHelper extends CallHelperBase {
	private static final Logger staticLogger = LogControl.getLogger(JavaBeanCallHelper.class);

	//
	// =========================================================
	// Config properties
	//
	private static final String CFG_HOT_ENABLED = "capeconnect/deployer/jar-hot-deploy/enabled";
	private static final String CFG_HOT_INTERVAL = "capeconnect/deployer/jar-hot-deploy/check-interval-secs";
	private static final String CFG_HOT_TMPDIR = "capeconnect/deployer/jar-hot-deploy/temp-directory";

	private static final int HOT_INTERVAL_DEFAULT = 2;
	private static final File SYSTEM_TEMP_DIR = null; // null -> FileUtilities to pick up system temp dir

	/**
	 * Volatile so the getters can test it without locking; readConfig re-tests it under the class
	 * lock, so the config is read only once even when several threads race.
	 */
	private static volatile boolean configNotYetRead = true;
	private static File tmpDirectory; // jars will be copied here
	private static boolean hotDeployEnabled; // hot deploy jars if true
	private static int hotDeployCheckInterval; // secs, check jars for changes

	private String className;
	private Class beanClass;
	private FileListScanner fileListScanner;
	private HotDeployListener hotDeployListener;

	/**
	 * The bean name doubles as the fully qualified class name to load. A null listener is replaced
	 * with HotDeployListener.NULL so the scan callback can call it without a null check.
	 */
	public JavaBeanCallHelper(final String aBeanName, HotDeployListener  aHotDeployListener /*NULL IMPL*/) {
		super(aBeanName);

		this.className = aBeanName;
		if (aHotDeployListener == null) {
            	   	aHotDeployListener = HotDeployListener.NULL;
		}
		hotDeployListener = aHotDeployListener;
	}

	public void dispose() {
		try {
			// The scanner exists only if hot deploy was activated when the loader was built.
			if (fileListScanner != null) {
				fileListScanner.close();
			}
		} finally {
			// In a finally block so superclass disposal still runs if closing the scanner throws.
			super.dispose();
		}
	}

	protected void createBeanClassLoader(File[] someLibs) throws CCException {
		// copy jars to be loaded to temp dir - this hot deploys them
		// since the original jar is not the file being loaded.
		boolean _activateHotDeploy = (someLibs != null) && (someLibs.length > 0) && isHotDeployEnabled();

		// A null or empty library array, or hot deploy disabled in config, skips copying and
		// watching entirely.
		if (_activateHotDeploy) {
			File[] _copiedLibs = new File[someLibs.length];
			for (int i = 0; i < _copiedLibs.length; i++) {
				try {
                           		
                                    // Only files are copied; directories are used in place. For
                                    // example, [a.jar, classes/] becomes [temp copy of a.jar,
                                    // classes/].
                                    _copiedLibs[i] = someLibs[i].isDirectory() ? someLibs[i]
						: FileUtils.makeTempCopy(someLibs[i], getTempDirectory());
				} catch (IOException aException) {
					// A failed copy falls back to the original file for that entry only, so the
					// other entries still load from copies.
					super.logger.error("creating temp copy of jars - using original jar", aException);
					_copiedLibs[i] = someLibs[i];
				}
			}

			// load classes from the new copy of the jars
			super.createBeanClassLoader(_copiedLibs);

			// watch the original jar which is now NOT in use by the
			// classloader - thus safe to delete
			listenForJarsChanging(someLibs);
		} else {
			super.createBeanClassLoader(someLibs);
		}
	}

	protected Object createBeanInstance() throws Exception {
		// The class is resolved once through beanClassLoader and reused for every later instance.
		if (beanClass == null) {
			try {
				beanClass = super.beanClassLoader.loadClass(this.className);
			} catch (ClassNotFoundException cnfe) {
				StringBuffer _sb = new StringBuffer();
				_sb.append("Cannot load bean class " + this.className);

				// For a URLClassLoader the error lists each classpath URL on its own line, so the
				// log shows where the class was searched for.
				if (super.beanClassLoader instanceof URLClassLoader) {
					URL[] classpathEntries = ((URLClassLoader) super.beanClassLoader).getURLs();
					for (int i = 0; i < classpathEntries.length; i++) {
						_sb.append("Classpath[" + i + "]: ");
						_sb.append(classpathEntries[i]).append("\n");
					}
				} else {
					_sb.append(" beanClassLoader=").append(super.beanClassLoader.toString());
				}
				super.logger.error(_sb.toString(), (Throwable) cnfe);
				
				throw new BadRequestException("JavaBean class not found: " + this.className);
			}
		}

		try {
			// Needs an accessible no-arg constructor; both reflection failures below are reported
			// as ERROR_CONFIGURATION.
			Object bean = beanClass.newInstance();
			if (super.logger.isDebugEnabled()) {
				super.logger.debug("Created bean instance=" + bean + " id#=" + bean.hashCode());
			}

			return bean;
		} catch (InstantiationException ie) {
			super.logger.error("Error creating bean instance for " + this.className + " : " + ie);
			throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION,
					"Cannot create instance of class " + this.className + " : " + ie.getMessage());
		} catch (IllegalAccessException iae) {
			super.logger.error("Cannot create bean instance for " + this.className + " : " + iae);
			throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION,
					"Error creating instance of class " + this.className + " : " + iae.getMessage());
		}
	}

	private void listenForJarsChanging(final File[] someJars) {
		if ((super.logger.isDebugEnabled()) && (someJars != null)) {
			StringBuffer _sb = new StringBuffer("\n");
			for (int i = 0; i < someJars.length; i++) {
				_sb.append(someJars[i].getAbsolutePath());
			}
			super.logger.debug("adding hot deploy support for :" + _sb.toString());
		}

		// Polls the original jars, not the temp copies, every check-interval seconds and starts
		// watching at once.
		fileListScanner = new FileListScanner(someJars, getHotDeployCheckInterval(), new FileListScanListener() {
			public void filesChanged(FileListScanner aScanner, List someChangedFiles) {
				if ((JavaBeanCallHelper.super.logger.isDebugEnabled()) && (someJars != null)) {
					StringBuffer _sb = new StringBuffer("\n");
					for (int i = 0; i < someJars.length; i++) {
						_sb.append(someJars[i].getAbsolutePath());
					}
					JavaBeanCallHelper.super.logger.debug("filesChanged occurred :" + _sb.toString());
				}
				// The listener receives this helper rather than the list of changed files.
				hotDeployListener.libraryJarsChanged(JavaBeanCallHelper.this); 			}
		});
		fileListScanner.start();
	}

        // =====================================================
        // toString 
        // =====================================================
        public String toString() {
        	return new StringBuffer().append(super.toString())
                                         .append(" [helped className=").append(className).append("]").toString();
        }

	// =====================================================
	// configuration reading
	// =====================================================

	/** this is static since multiple extenders of this class will share its config */
	private static boolean isHotDeployEnabled() {
		// The first call of any of the three getters triggers the shared config read.
		if (configNotYetRead) {
			readConfig();
		}
		return hotDeployEnabled;
	}

	/** this is static since multiple extenders of this class will share its config */
	private static int getHotDeployCheckInterval() {
		if (configNotYetRead) {
			readConfig();
		}

		return hotDeployCheckInterval;
	}

	/** this is static since multiple extenders of this class will share its config */
	private static File getTempDirectory() {
		if (configNotYetRead) {
			readConfig();
		}

		return tmpDirectory;
	}

	private static synchronized void readConfig()
	{
		if (configNotYetRead) {
			Config _cfg = Config.getSystemConfig(2);

			// Hot deploy defaults to on, and the check interval defaults to 2 seconds.
			hotDeployEnabled = _cfg.getBoolean(CFG_HOT_ENABLED, true);
			hotDeployCheckInterval = _cfg.getInteger(CFG_HOT_INTERVAL, HOT_INTERVAL_DEFAULT);

			String _tmpDir = _cfg.getString(CFG_HOT_TMPDIR, null);
			// With no configured temp directory, copies go to the system temp directory via
			// SYSTEM_TEMP_DIR.
			if (_tmpDir == null) {
				staticLogger.warning("Using system temp directory for hot-loaded jars "
						+ ": java security privileges for webservices may be limited");
				tmpDirectory = SYSTEM_TEMP_DIR;
			} else {
				tmpDirectory = new File(_tmpDir);
				// A configured path is created if absent. If creation fails, or the path exists
				// but is not a directory, the system temp directory is used instead.
				if (!tmpDirectory.exists()) {
					boolean _created = tmpDirectory.mkdirs();
					if (!_created) {
						staticLogger.warning("Could not create " + tmpDirectory.getAbsolutePath()
								+ " as temp directory for hot-loaded jars " + " : defaulting to system temp directory");
						tmpDirectory = SYSTEM_TEMP_DIR;
					}
				} else if (tmpDirectory.exists() && !tmpDirectory.isDirectory()) {
					staticLogger.warning("Temp directory specified for hot-loaded jars "
							+ tmpDirectory.getAbsolutePath() + " is not a directory : defaulting to system temp directory");
					tmpDirectory = SYSTEM_TEMP_DIR;
				}
			}

			// Cleared only after every static field is set, so a thread that sees false through
			// the volatile read also sees the finished values.
			configNotYetRead = false;
		}
	}
}
