package com.jalmedex.capeconnect.server;

import com.jalmedex.capeconnect.module.ModuleRegistry;

/**
 * The core <em>CapeConnect</em> server type.<p>
 * In order to allow for pluggable, configurable <em>CapeConnect</em>
 * functionality we define an abstract core of Server <em>CapeConnect</em>
 * services upon which a <emph>CapeConnect</emph> instance is built.
 *
 */
public interface Server {
	/**
	 * Java versions as major.minor strings, e.g. "1.3". The array is public, so any caller can
	 * change its elements.
	 */
	public final static String[] UNSUPPORTED_VM_VERSIONS = {"1.0","1.1","1.2","1.3"};
    public final static String SHUTDOWN_MODULE_NAME = "cc-ShutdownModule";

    /** Returns the current state of the Server */
    public ServerState getState();

    /**
     * Start server. Returns <code>true</code> <em>iff</em> the
     * server manages to start.
     */
    public boolean start() throws ServerException;

    /**
     * Stop server.
     */
    public void stop() throws ServerException;

    /**
     * Get the <em>ModuleRegistry</em> of the server.
     */
    public ModuleRegistry getModuleRegistry();

}
