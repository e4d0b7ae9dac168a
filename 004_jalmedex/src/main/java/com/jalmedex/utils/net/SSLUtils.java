package com.jalmedex.utils.net;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.Provider;
import java.security.Security;
import java.util.StringTokenizer;

public class SSLUtils {
    
	// this is the package that handles https urls on the url object
	private static final String SUN_JSSE_PROTOCOL_HANDLER_PKG =
		"com.sun.net.ssl.internal.www.protocol";
	private static final String PROTOCOL_HANDLER_PKG_PROP =
		"java.protocol.handler.pkgs";
	private static final String SUN_PROVIDER =
		"com.sun.net.ssl.internal.ssl.Provider";

	// we keep a note as to whether JSSE is initialized or not so that
	// initSSL only does its work once
	//
	private static boolean sslInitialized = false;

	/**
	 * Synchronized plus the flag means the work runs once. The flag is set even after a failure,
	 * so there is no retry.
	 */
	public static synchronized void initSSL() 
	{
		if (sslInitialized) {
			return;
		}
		try {
			// The provider is loaded by name, so a missing class lands in the catch and is only
			// logged at debug level.
			Provider provider = (Provider) Class.forName(SUN_PROVIDER).newInstance();

			String name = provider.getName();
			// The provider is added only if none with that name is registered, which avoids
			// duplicates.
			if (Security.getProvider(name) == null) {
				Security.addProvider(provider);
				if (NetUtils.logger.isDebugEnabled()) {
					NetUtils.logger.debug("added Security provider " + name);
				}
			}
			
			// if the protocol handler property is not set, set it; otherwise
			// append the Sun handler package if it is missing
			String protocolHandlerPkgs = System.getProperty(PROTOCOL_HANDLER_PKG_PROP);
			
			if (protocolHandlerPkgs != null && protocolHandlerPkgs.trim().length() != 0)
			{
				// The property is a '|'-separated list, and tokens are compared exactly without
				// trimming.
				StringTokenizer st = new StringTokenizer(protocolHandlerPkgs, "|");
				boolean contains = false;
				while (st.hasMoreTokens())
				{
					if (SUN_JSSE_PROTOCOL_HANDLER_PKG.equals(st.nextToken()))
					{
						contains = true;
						break;
					}
				}
				if (!contains)
				{
					protocolHandlerPkgs += "|" + SUN_JSSE_PROTOCOL_HANDLER_PKG;
					if (NetUtils.logger.isDebugEnabled())
					{
						NetUtils.logger.debug("added protocol handler " + SUN_JSSE_PROTOCOL_HANDLER_PKG);
					}
				}
			}
			else
			{
				// An unset or blank property is replaced by the Sun package alone.
				protocolHandlerPkgs = SUN_JSSE_PROTOCOL_HANDLER_PKG;
			}
			
			final String _protocolHandlerPkgs = protocolHandlerPkgs;
			
			// doPrivileged lets the property be set with this class's permissions rather than
			// those of its callers.
			java.security.AccessController.doPrivileged(new PrivilegedAction()
			{
				public Object run()
				{
					// set the system property for the protocol handlers
					System.setProperty(PROTOCOL_HANDLER_PKG_PROP, _protocolHandlerPkgs);
					
					return null;
				}
			});
		} catch (Exception e) {
            if (NetUtils.logger.isDebugEnabled()) {
                NetUtils.logger.debug("Error initialising JSSE with Sun implementation", e);
            }
		}
		sslInitialized = true;
	}
}
