package com.jalmedex.utils.net;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.io.File;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

public class NetUtils {
	// logger for this class to leave breadcrumbs of execution
	static final Logger logger = LogControl.getLogger(NetUtils.class);

	/**
	 * Holds the addresses that we consider to be local (as a String, either the
	 * host name or the ip number).
	 */
	private static final java.util.Set localAddresses =
	new java.util.HashSet();

	/** Cannot be instantiated */
	private NetUtils() {
	}

	/**
	 * check to see if an InetAddress is on the local machine.
	 * 
	 * @param inetAddress the address to check
	 * @return true if and only if equal to one of the local addresses; false
	 * for null or multicast addresses. No additional lookups beyond
	 * getHostName and getHostAddress are done.
	 */
	public static boolean isLocalAddress(InetAddress inetAddress)
			throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("Checking whether InetAddress=[" + inetAddress
					+ "] is local");
		}
		boolean isLocal;
		if (inetAddress == null) {
			isLocal = false;
		} else if (inetAddress.isMulticastAddress()) {
			isLocal = false;
		} else {
			String addr = inetAddress.getHostAddress();
			// The textual IP is checked first. The host name is tried only if that fails, and
			// getHostName may do a reverse lookup.
			isLocal = (addr != null && localAddresses.contains(addr));
			if (!isLocal) {
				// fall back to the hostname as it appears in the InetAddress
				// object being checked
				String name = inetAddress.getHostName();
				isLocal = (name != null && localAddresses.contains(name));
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Checked InetAddress=[" + inetAddress + "] isLocal=" + isLocal);
		}
		return isLocal;
	}

	/**
	 * resolve a URL, like URL(URL, String) but treating file paths specially.
	 * 
	 * @return resolved URL.. the rules are ... if context is null then if the
	 * spec has no protocol of the form <protocol>:<location> (colon before
	 * index 2) it is treated as a file, and a spec like /c:... becomes
	 * file:/c:.... If context is a file URL and spec is an absolute path or
	 * has a drive letter then the context is dropped and spec is resolved as
	 * a file. Otherwise spec is resolved against the context.
	 * 
	 */
	public static URL getURL(URL contextURL, String spec)
			throws MalformedURLException {
		URL result = null;
		int index;
		if (contextURL == null) {
			// Below 2 covers no colon (-1) and a drive letter, e.g. "c:\x" or "dir/x". All of
			// these are turned into file URLs.
			if ((index = spec.indexOf(':')) < 2) {
				// its a file... unless you do something funny
				result = new File(spec).toURL();
			} else if (index == 2 && spec.charAt(0) == '/') {
				// means file:/...
				result = new URL("file:" + spec);
			} // else its a valid URL anyway
		} else if ("file".equals(contextURL.getProtocol())) {
			// spec must be non-empty here, because charAt(0) throws on an empty string.
			if (spec.charAt(0) == '/') {
				// absolute URL syntax
				contextURL = null;
				result = new File(spec).toURL();
			} else if (spec.length() > 1 && spec.charAt(1) == ':') {
				// dos drive syntax
				contextURL = null;
				result = new File(spec).toURL();
			}// else we are dealing with a relative to context
		}
		// stock method in all else fails
		if (result == null) {
			result = new URL(contextURL, spec);
		}
		return result;
	}

	/**
	 * take a valid url and convert it into the base (containing folder) for
	 * the given path. The last segment is always taken to be a file, so the
	 * result is terminated with a /. Returns null if no such base can be
	 * found.
	 * 
	 */
	public static final URL getBaseForURL(URL aURL) throws MalformedURLException {
		if (aURL == null) {
			return null;
		}
		String urlString = aURL.toExternalForm();
		String baseURI = null; // output if unchanged
		// if the last "/" is part of a "//" then there is no path to strip
		int index = urlString.lastIndexOf('/');
		if (index > 0 && urlString.charAt(index - 1) != '/') {
			baseURI = urlString.substring(0, index + 1);
		}
		return baseURI == null ? null : new URL(baseURI);
	}

	// setup the local addresses. This is an expensive call so it is done
	// once only
	//
	static {
		// These two entries remain even if the lookups below fail. The set is never changed after
		// class initialization.
		localAddresses.add("localhost");
		localAddresses.add("127.0.0.1");
		try {
			InetAddress localhostAddress = InetAddress.getLocalHost();
			String hostname = localhostAddress.getHostName();
			localAddresses.add(hostname);
			InetAddress[] locals = InetAddress.getAllByName(hostname);
			for (int i = 0; i < locals.length; i++) {
				InetAddress addr = locals[i];
				if (addr.getHostAddress() != null) {
					localAddresses.add(addr.getHostAddress());
				}
				// this call may do a reverse lookup
				if (addr.getHostName() != null) {
					localAddresses.add(addr.getHostName());
				}
			}
		} catch (Exception e) {
			logger.error("failed to work out local addresses", e);
		}
	}
}
