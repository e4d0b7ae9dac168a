package com.jalmedex.utils;

import com.jalmedex.utils.io.IOUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * A utility class to help get a resource from a JAR. A local file URL is
 * opened directly, any other URL is opened through a "jar:" URL connection.
 */
public class JarResource {
	  private URL url;
	  private JarFile jarFile;

	  /**
	   * Create a JarResource instance. The passed in URL should be an
	   * absolute URL and not a relative. If it is a file URL, it must
	   * point to the file. A "jar:" URL is manufactured from the passed
	   * in URL. This means that the JAR file referenced by the URL must
	   * EXIST.
	   *
	   * @param url - URL of the jar file location.
	   * @throws IOException if the jar file cannot be opened.
	   */
	  public JarResource(URL url) throws MalformedURLException, IOException {
	    if(url == null) {
	      throw new IllegalArgumentException("url argument is null.");
	    }
	    // Builds "jar:<url>!/", e.g. file:/tmp/a.jar becomes jar:file:/tmp/a.jar!/. This must be
	    // set first, because getJarFile opens it for non-file URLs.
	    this.url =
	      new URL("jar", "", -1, url + "!/");
	    jarFile = getJarFile(url);
	    if(jarFile == null) {
	      throw new IOException("Resource from jar is null.");
	    }
	  }

	  /**
	   * The JAR file as a url. This url always begins with "jar:".
	   */
	  public URL getUrl() {
	    return url;
	  }

	  /**
	   * The underlying JAR file.
	   */
	  public JarFile getJarFile() throws IOException {
	    return jarFile;
	  }

	  /**
	   * Use the list of entries names to validate the contents of
	   * the JAR.
	   *
	   * @param requiredEntries - a list of file entries to check for. The entry
	   *    names do not have to be fully qualified.
	   * @return -1 if all entries in the passed in list exist, otherwise the
	   * first index that didn't exist.
	   */
	  public int validateEntries(String[] requiredEntries) {
	    Enumeration entries = jarFile.entries();
	    boolean[] results = new boolean[requiredEntries.length];
	    while(entries.hasMoreElements()) {
	      JarEntry entry = (JarEntry) entries.nextElement();
	      String name = entry.getName();
	      for(int i = 0; i < requiredEntries.length; i++) {
	        // Substring match, so "data.xml" is satisfied by "dir/data.xml". One matching entry is
	        // enough for each required name.
	        if(name.indexOf(requiredEntries[i]) >= 0) {

	          results[i] = true;
	        }
	      }
	    }
	    for(int i = 0; i < results.length; i++) {
	      if(results[i] == false) {
	        // Returns the first missing index. An empty list returns -1.
	        return i;
	      }
	    }
	    return -1;
	  }

	  /**
	   * This method will unpack the JAR to its directory structure.
	   *
	   * @param directory - the root of the directory the entries will be unpacked to
	   * @param bufferSize - the number of bytes that can be held in memory
	   */
	  public void unpackToDir(File directory, int bufferSize) throws IOException {
	    Enumeration entries = jarFile.entries();
	    while(entries.hasMoreElements()) {
	      JarEntry entry = (JarEntry) entries.nextElement();
	      File entryFile = new File(directory, entry.getName());
	      // Names are resolved canonically. An entry that lands outside the target, e.g. "../x",
	      // aborts with IOException, and entries already written stay on disk.
	      if(!isWithinDirectory(directory, entryFile)) {
	        throw new IOException("Entry is outside of the target directory: " + entry.getName());
	      }
	      // Parent directories are not created for file entries. A file's directory must already
	      // exist or appear as an earlier entry, otherwise FileOutputStream fails.
	      if(entry.isDirectory()) {
	        entryFile.mkdirs();
	        continue;
	      }
	      OutputStream out = new FileOutputStream(entryFile);
	      try {
	        InputStream in = jarFile.getInputStream(entry);
	        try {
	          IOUtils.readWriteStreams(in, out, bufferSize);
	        } finally {
	          in.close();
	        }
	      } finally {
	        out.close();
	      }
	    }
	  }

	  /**
	   * Checks that a file lies within the given directory once both are resolved.
	   */
	  private static boolean isWithinDirectory(File directory, File file) throws IOException {
	    // A null directory stands for the current working directory, matching new File(null,
	    // name).
	    String base = (directory == null ? new File("") : directory).getCanonicalPath();
	    String path = file.getCanonicalPath();
	    // The trailing separator stops a sibling such as "/out2" from matching the base "/out".
	    String prefix = base.endsWith(File.separator) ? base : base + File.separator;
	    return path.equals(base) || path.startsWith(prefix);
	  }

	  /**
	   * Closes the jar file.
	   *
	   * @throws IOException if something goes awry
	   */
	  public void dispose() throws IOException {
	    if(null != jarFile) {
	      jarFile.close();
	      // Nulling makes a repeated dispose a no-op. After this, getJarFile returns null.
	      jarFile = null;
	    }
	  }

	  /**
	   * Opens the JAR file directly for a "file" URL, otherwise through the
	   * "jar:" URL connection.
	   *
	   * @return instance of java.util.jar.JarFile for the passed in URL.
	   *
	   * @throws IOException if an error occurs getting the JarFile from the File or the URL, respectively.
	   */
	  private JarFile getJarFile(URL url) throws IOException {
	    String protocol = url.getProtocol();
	    if ("file".equals(protocol)) {
	      // An encoded URL (a space as %20) names the file by its decoded path.
	      String path = url.getPath();
	      if (!new File(path.replace('/', File.separatorChar)).exists()) {
	        try {
	          path = url.toURI().getPath();
	        } catch (URISyntaxException e) {
	        }
	        if (path == null) path = url.getPath();
	      }
	      path = path.replace('/', File.separatorChar);
	      File file = new File(path);
	      if(file.exists() == false) {
	        throw new FileNotFoundException(path);
	      }
	      return new JarFile(file);
	    } else {
	      URLConnection connection = this.url.openConnection();
	      // The cast holds because this.url is always a "jar:" URL.
	      return ((JarURLConnection)connection).getJarFile();
	    }
	  }
	}
