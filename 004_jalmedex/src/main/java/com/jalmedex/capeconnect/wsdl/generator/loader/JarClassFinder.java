package com.jalmedex.capeconnect.wsdl.generator.loader;

import com.jalmedex.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipFile;

/**
 * Locates classes in a Jar
 * 
 */
public class JarClassFinder extends ConfigClassFinder {
	/** The file name of the extension: ".jar" */
	static final String JAR_EXT = ".jar";

	JarClassFinder(ConfigClassLoader loader, File file)
		throws ConfigClassFinderException {
		super(loader, file);
	}

	/**
	 * Loads and caches all the class files. The JAR file is opened here and
	 * closed once the classes have been loaded.
	 * 
	 * The map is made up of [String, Class] pairs, where class name is the
	 * fully qualified class name and class is the Class object.
	 * 
	 */
	protected SortedMap loadClasses() throws ConfigClassFinderException {
		JarFile jar = null;
		SortedMap classes = null;
		try {
			// With temp files on, this opens a copy rather than the original file.
			jar = createJarFile(getFile());
			classes = new TreeMap();
			// The inner finally closes the jar even when loading throws. An IOException from close
			// is wrapped as well.
			try {
				loadClasses(jar, classes);
			} finally {
				if (jar != null)
					jar.close();
			}
			return classes;
		} catch (IOException exc) {
			throw new ConfigClassFinderException("while loading classes", exc);
		}
	}

	/**
	 * Loads and caches all the class files. This functionality is extracted for
	 * simpler subclassing.
	 * 
	 * The map is made up of [String, Class] pairs, where class name is the
	 * fully qualified class name and class is the Class object.
	 * 
	 * @param jar
	 *            the newly created jar file
	 * @param classes
	 *            the map to which the classes are added
	 */
	protected void loadClasses(JarFile jar, Map classes)
		throws ConfigClassFinderException {
		try {
			Enumeration entries = jar.entries();
			while (entries.hasMoreElements()) {
				String name = ((JarEntry) entries.nextElement()).getName();
				String classname = getClassFromFile(name);
				// Entries for which getClassFromFile returns null are skipped. One class that
				// cannot be found aborts the whole load.
				if (classname != null) {
					Class cls = getClass(classname);
					if (isValidClass(cls))
						classes.put(classname, cls);
				}
			}
		} catch (ClassNotFoundException exc) {
			throw new ConfigClassFinderException("while loading classes", exc);
		}
	}

	/**
	 * Creates a new JAR file from the File.
	 * 
	 * If temporary files are requested then the file is copied and the copy
	 * is opened for deletion.
	 * 
	 * @param jar
	 *            the file
	 * @return the JarFile
	 */
	protected JarFile createJarFile(File jar) throws IOException {
		int mode = ZipFile.OPEN_READ;
		if (getLoader().useTempFiles()) {
			// The copy is placed next to the original, and OPEN_DELETE has it deleted by the time
			// the JarFile is closed.
			jar = FileUtils.makeTempCopy(jar, jar.getParentFile());
			mode = mode | ZipFile.OPEN_DELETE;
		}
		// Passing false turns off signature verification for the entries.
		return new JarFile(jar, false, mode);
	}
}
