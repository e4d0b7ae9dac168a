package com.jalmedex.capeconnect.application.impl;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * classloader for loading user-written pojo web service and 
 * util java classes for when a user-written javatype extension
 * is encountered.
 */
class CachingClassLoader extends URLClassLoader {
	/**
	 *
	 *	Creates a class loader that loads classes and resources from a search
	 *	path of URLs leading to either directories or JAR files.
	 *
	 *	A dedicated child class loader is used for each application
	 */
	CachingClassLoader(
		ServerApplicationContextImpl context,
		URL[] urls,
		ClassLoader parent) {
		super(urls, parent);

		this.context = context;
		
		// classname-to-Class mapping
		cache = Collections.synchronizedMap(new HashMap(89));
	}

	/**
	 * Loads a class managed by this class loader.
	 *
	 * If the class was previously loaded by this loader, the cached Class object is returned.
	 * Otherwise the parent is asked first, then the target JAR files and directories are
	 * searched for the specified class.
	 *
	 * @param	aClassName	the class to be loaded
	 * @return	Class object for the specified class name
	 */
	public Class loadClass(String aClassName, boolean resolve) throws ClassNotFoundException {
		Class result = (Class) cache.get(aClassName);
		
		if (result == null && getParent() != null)
		{
			try
			{
				result = getParent().loadClass(aClassName);
			}
			catch (Exception ex)
			{
				// not visible to the parent; fall through to this loader's own search
			}
		}
				
		if (result == null) {
			result = super.loadClass(aClassName, resolve);
		}

		if (result.getClassLoader() == this) {
			cache.put(aClassName, result);
		}
		
		return result;
	}

	// The loader's containing application context
	private final ServerApplicationContextImpl context;
	private Map cache;
}
