package com.jalmedex.utils;

import com.jalmedex.utils.io.IOUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class JarResource {

	private URL url;
	private JarFile jarFile;
	
	/**
	 * Creates a resource for the jar at the given URL and opens the jar file.
	 */
	public JarResource(URL url) throws MalformedURLException,IOException {
		super();
		
		if (url == null) {
			throw new IllegalArgumentException("url argument is null.");
		}

		// Builds "jar:<url>!/", which addresses the whole archive; it must be set before
		// getJarFile, which opens it for non-file URLs.
		this.url = new URL("jar", "", -1, ""+url+"!/"); 
		this.jarFile = getJarFile(url);
		if (jarFile == null) {
			throw new IOException("Resource from jar is null.");
		}
	}

	public URL getUrl() {
		return this.url;
	}
	
	public JarFile getJarFile() throws IOException {
		return this.jarFile;
	}

	/**
	Validate if there are any entries in the jarFile whose names contain
	any of the entries in 'requiredEntries'

	@return -1 if valid, otherwise array index for the
	first entry that wasn't found.
	*/
	public int validateEntries(String[] requiredEntries) {
		// Substring match, so an entry counts if its name contains the string anywhere. An empty
		// requiredEntries array always gives -1.
		Enumeration entries = jarFile.entries();
		
		// set boolean values in results to indicate if we have found a match for the entries in requiredEntries[]
		boolean[] results = new boolean[requiredEntries.length];
		while (entries.hasMoreElements()) {
			JarEntry entry = (JarEntry) entries.nextElement();
			String name = entry.getName();
			for (int i = 0; i < requiredEntries.length; i++) {
				if (name.indexOf(requiredEntries[i]) >= 0) {
					results[i] = true;
				}
			}
		}

		// check that at least one entry was found for each string in requiredEntries.
		for (int i = 0; i < results.length; i++) {
			if (results[i] == false) {
				return(i);
			}
		}

		return -1;
	}

	public void unpackToDir(File outdir,int bufferSize) throws IOException {
		String basePath = null;
		// With a null outdir, entries resolve against the working directory and no containment
		// check is made.
		if (outdir != null) {
			basePath = outdir.getCanonicalPath();
			// The trailing separator stops a sibling such as "out2" passing the prefix test for
			// "out".
			if (!basePath.endsWith(File.separator)) basePath += File.separator;
		}
		Enumeration entries = jarFile.entries();
		while (entries.hasMoreElements()) {
				JarEntry entry = (JarEntry) entries.nextElement();
				File file = new File(outdir, entry.getName());
				//make sure the file is in the required directory.
				if (basePath != null && !file.getCanonicalPath().startsWith(basePath)) {
					throw new IOException("Jar entry is outside the target directory: " + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
				}
				else {
					//first create the directory if necessary.
					File dir = file.getParentFile();
					if ((dir != null) && !dir.exists()) dir.mkdirs();
					//Now write out the file.
					FileOutputStream out = new FileOutputStream(file);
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
	}
	
	
	public void dispose() throws IOException {
		// Nulling the field makes a second dispose do nothing.
		if (jarFile != null) {
			jarFile.close();
			jarFile = null;
		}
	}

	private JarFile getJarFile(URL url) throws IOException{
		String protocol = url.getProtocol();
		JarFile jarFile ;
		// File URLs open the jar directly; other protocols go through the jar URL built in the
		// constructor.
		if("file".equals(protocol)){
			// An encoded URL (a space as %20) names the file by its decoded path; an unencoded
			// one, as File.toURL makes, by its path as written.
			String path = url.getPath();
			if (!new File(path.replace('/', File.separatorChar)).exists()) {
				try {
					path = url.toURI().getPath();
				} catch (URISyntaxException e) {
				}
				if (path == null) path = url.getPath();
			}
			path = path.replace('/', File.separatorChar);
			File f = new File(path);
			if (f.exists()) {
				jarFile = new JarFile(f);
			}else {
				throw new FileNotFoundException(path);
			}
		}else{
			JarURLConnection conn = (JarURLConnection) this.url.openConnection();
			jarFile = conn.getJarFile();
		}
		return jarFile;
	}

}
