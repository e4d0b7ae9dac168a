package com.jalmedex.capeconnect.call.corba;

import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * This customized classloader loads the classes first from the supplied URLs
 * then, if not found, from the parent classloader. Used by
 * VisiBrokerLocationServiceNamingProvider to load VisiBroker Classes from
 * the list of configured client libraries
 */
public class VisiBrokerAdapterClassLoader extends URLClassLoader {
	/**
	 * Module and debug control.
	 */
	private static final String MODULE = "capeconnect.call-corba.VisiBrokerAdapterClassLoader";
	/**
	 * Messages below are logged only above the debug levels tested at each call site.
	 */
	public static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);
	protected static final Logger logger = LogControl.getLogger(MODULE);

	private ClassLoader parent;

	/**
	 * Constructor
	 */
		public VisiBrokerAdapterClassLoader (
						URL[] urls, ClassLoader parent )
		{
			super(urls, parent) ;
			if(DEBUG.getDebugLevel()>8)
			{
				logger.debug("instantiating VisiBrokerAdapterClassLoader with urls:");
				for(int i=0 ; i<urls.length ; i++)
					logger.debug("url "+i+": "+urls[i].toString());

			}
		}

	/**
	 * Find class from the bottom up. This loader will search URL's first,
	 * then if not found, use the parent to load the class
	 */
		public synchronized Class loadClass( String name) 
						throws ClassNotFoundException 
		{
				// Check if class is already loaded
			Class c = findLoadedClass(name);
			if (c == null) {
		 		// Own URLs are searched before the parent, so a class present in both is defined
		 		// by this loader. On a miss, super.loadClass uses the normal parent-first order
		 		// and throws ClassNotFoundException if no loader has the class.
		 		try {
					// Try to find it locally
					c = findClass(name);
		 		} catch  (ClassNotFoundException cnf) {
					// Then delegate
					c = super.loadClass(name);
		 		}
			}
			// A class already defined by this loader is returned without searching again.
			return c;
		}

}
