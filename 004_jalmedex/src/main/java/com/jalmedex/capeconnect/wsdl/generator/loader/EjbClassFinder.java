package com.jalmedex.capeconnect.wsdl.generator.loader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Locates all the method for the home and remote interfaces.
 * 
 */
public class EjbClassFinder extends JarClassFinder {
	/** The file name of the EJB descriptor: ejb-jar.xml */
	public static final String EJBJAR_DESCRIPTOR = "ejb-jar.xml";

	/**
	 * Set only by loadClasses(JarFile, Map); the getters below throw NullPointerException until it
	 * has run.
	 */
	private List beannames;
	private Map beanhomes;
	private Map beaninterfaces;
	private Map beanclasses;

	EjbClassFinder(ConfigClassLoader loader, File file)
		throws ConfigClassFinderException {
		super(loader, file);
	}

	/**
	 * Returns null for a bean name that the descriptor does not list.
	 */
	public Class getHomeInterface(String beanname) {
		return (Class) beanhomes.get(beanname);
	}

	public Class getRemoteInterface(String beanname) {
		return (Class) beaninterfaces.get(beanname);
	}

	public Class getEjbClass(String beanname) {
		return (Class) beanclasses.get(beanname);
	}

	/**
	 * Returns the names of all EJB in the jar.
	 * 
	 * The order is ascending alphabetical.
	 */
	public String[] getBeanNames() {
		String[] names = new String[beannames.size()];
		beannames.toArray(names);
		return names;
	}

	/**
	 * The values come from a TreeMap keyed by bean name, so the array follows bean name order.
	 */
	public Class[] getRemoteInterfaces() {
		Collection interfaces = beaninterfaces.values();
		Class[] classes = new Class[interfaces.size()];
		interfaces.toArray(classes);
		return classes;
	}

	/**
	 * Returns the methods for the given EJB, taken from the remote interface
	 * name.
	 */
	public Method[] getMethods(String beanname) {
		return getMethods(getRemoteInterface(beanname));
	}

	/**
	 * Returns the method objects for the remote interface based on the bean
	 * class.
	 */
	public static Method[] getMethods(Class remote, Class bean)
		throws NoSuchMethodException {
		List methodList = new ArrayList(remote.getMethods().length);
		findMethods(remote, methodList);

		// Slot i holds the bean class method that matches the i-th remote method gathered by
		// findMethods.
		Method[] methods = new Method[methodList.size()];
		for (int i = 0; i < methods.length; i++) {
			Method remoteMethod = (Method) methodList.get(i);
			// Class.getMethod itself throws NoSuchMethodException when the bean class has no
			// public method with that name and those parameter types.
			Method beanMethod =
				bean.getMethod(
					remoteMethod.getName(),
					remoteMethod.getParameterTypes());
			if (null == beanMethod) {
				// should never happen, but just in case
				throw new NoSuchMethodException(
					"Remote method ["
						+ remoteMethod
						+ "] could not be found in the bean class ["
						+ bean.getName()
						+ "].");
			} else
				methods[i] = beanMethod;
		}
		return methods;
	}

	public static boolean isEjb(File jar) throws IOException {
		// The extension check is case sensitive, so a name ending in ".JAR" is not treated as an
		// EJB jar.
		if (!jar.getAbsolutePath().endsWith(JAR_EXT))
			return false;

		JarFile jarfile = new JarFile(jar);
		try {
			// Closing the JarFile also closes the descriptor stream opened from it.
			return getDescriptor(jarfile) != null;
		} finally {
			if (jarfile != null)
				jarfile.close();
		}
	}

	/**
	 * Loads and caches all the class files.
	 * 
	 * The map is made up of [String, Class] pairs,
	 * where class name is the fully qualified class name and 
	 * class is the Class object.
	 * 
	 * @param jar the JAR file
	 * @param classes the map to which the classes are added
	 */
	protected void loadClasses(JarFile jar, Map classes)
		throws ConfigClassFinderException {
		try {
			EjbDesriptorSaxHandler saxhandler = loadDescriptor(jar);
			beannames = saxhandler.getBeanNames();
			// Sorts the handler's list in place, which gives getBeanNames its ascending order.
			Collections.sort(beannames);

			beanhomes = loadClasses(saxhandler.getHomeInterfaces());
			beaninterfaces = loadClasses(saxhandler.getRemoteInterfaces());
			beanclasses = loadClasses(saxhandler.getBeanClasses());

			// cache the remote interface classes
			Iterator ejbClassNames =
				saxhandler.getRemoteInterfaces().values().iterator();
			while (ejbClassNames.hasNext()) {
				String ejbClassName = (String) ejbClassNames.next();
				classes.put(ejbClassName, getClass(ejbClassName));
			}

		} catch (IOException exc) {
			throw new ConfigClassFinderException("while loading classes", exc);
		} catch (SAXException exc) {
			throw new ConfigClassFinderException("while loading classes", exc);
		} catch (ParserConfigurationException exc) {
			throw new ConfigClassFinderException("while loading classes", exc);
		} catch (ClassNotFoundException exc) {
			throw new ConfigClassFinderException("while loading classes", exc);
		}
	}

	protected EjbDesriptorSaxHandler loadDescriptor(JarFile jar)
		throws IOException, SAXException, ParserConfigurationException {
		EjbDesriptorSaxHandler saxhandler = null;
		InputStream in = getDescriptor(jar);
		try {
			saxhandler = loadDescriptor(in);
		} finally {
			if (in != null)
				in.close();
		}
		return saxhandler;
	}

	/**
	 * Returns the EJB descriptor as a stream.
	 *
	 * @param jar the jar containing the EJB
	 * @return a stream, NULL if no EJB descriptor is present.
	 * @throws IOException if the document cannot be read
	 */
	protected static InputStream getDescriptor(JarFile jar) throws IOException {
		InputStream in = null;

		Enumeration entries = jar.entries();
		// Stops at the first matching entry, so any later ejb-jar.xml is ignored.
		while (in == null && entries.hasMoreElements()) {
			JarEntry entry = (JarEntry) entries.nextElement();
			String name = entry.getName();

			if (name.endsWith(EJBJAR_DESCRIPTOR)) {
				// "META-INF/ejb-jar.xml" gives 9, and the char at 8 is '/'.
				// "META-INF/my-ejb-jar.xml" is rejected because '-' comes before the name.
				int sepIndex = name.length() - EJBJAR_DESCRIPTOR.length();

				if (sepIndex == 0) {
					// the descriptor file is at the root of the archive
					in = jar.getInputStream(entry);
				} else { // check to make sure that the file name is not partial
					char seperator = name.charAt(sepIndex - 1);
					if (seperator == '/' || seperator == '\\') {
						in = jar.getInputStream(entry);
					} // else the name is merely a suffix
				}
			}
		}
		// The stream reads from the jar, so the caller must close it before the jar is closed.
		return in;
	}

	/**
	 * Loads the descriptor.
	 * 
	 * @param in the input stream
	 * @return the SAX handler that loaded the descriptor
	 */
	protected EjbDesriptorSaxHandler loadDescriptor(InputStream in)
		throws IOException, SAXException, ParserConfigurationException {
		EjbDesriptorSaxHandler saxhandler = new EjbDesriptorSaxHandler();
		saxhandler.parse(in);
		return saxhandler;
	}

	/**
	 * Loads the classes for the given interfaces.
	 * @param classnames map of [beanname, classname] pairs
	 * @return map of [beanname, Class] pairs
	 */
	protected SortedMap loadClasses(Map classnames)
		throws ClassNotFoundException {
		// The TreeMap keeps bean names sorted. One class that cannot be loaded aborts the whole
		// map with ClassNotFoundException.
		SortedMap classes = new TreeMap();

		Iterator beans = classnames.keySet().iterator();
		while (beans.hasNext()) {
			String bean = (String) beans.next();
			Class cls = getClass((String) classnames.get(bean));
			classes.put(bean, cls);
		}

		return classes;
	}
}
