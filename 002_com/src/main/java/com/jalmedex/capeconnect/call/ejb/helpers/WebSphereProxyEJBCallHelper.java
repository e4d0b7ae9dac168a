package com.jalmedex.capeconnect.call.ejb.helpers;

import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Patches ProxyEJBCallHelper for WebSphere.  After stale references have
 * been cleared, the next initial context is created with the JNDI
 * cacheobject set to cleared.  This is an expensive operation.
 **/
public class WebSphereProxyEJBCallHelper extends ProxyEJBCallHelper
{
	public static final String JNDI_CACHE_OBJECT = "com.ibm.websphere.naming.jndicache.cacheobject";
	public static final String JNDI_CACHE_OBJECT_NONE 		= "none";
	public static final String JNDI_CACHE_OBJECT_POPULATED  = "populated";
	public static final String JNDI_CACHE_OBJECT_CLEARED    = "cleared";
	public static final String JNDI_CACHE_OBJECT_DEFAULT 	= JNDI_CACHE_OBJECT_POPULATED;
	
	/**
	 * Set when stale references are cleared.  The next initial context
	 * created then purges the WebSphere JNDI cache.
	 */
	private boolean mustClearJNDICache = false;

	protected void clearStaleReferences()
	{
		super.clearStaleReferences();
		// Only a flag is set here; the costly cache purge waits for the next initial context
		// created.
		mustClearJNDICache = true;
	}

	/**
	 * Creates the initial context, clearing the JNDI cache if required.
	 * @param props use these props for lookup
	 * @throws javax.naming.NamingException propagate errors
	 * @return new initial context
	 */
	protected InitialContext $_createInitialContext(Properties props) throws NamingException {
		// Without a pending purge the caller's properties are used unchanged.
		if (!mustClearJNDICache)
			return super.$_createInitialContext(props);
		/**
		 * Clone the common props and overwrite the JNDI cacheobject property
		 * so that old stale references are cleared.
		 */
		Properties _newProps = (Properties) props.clone();
		_newProps.put(JNDI_CACHE_OBJECT, JNDI_CACHE_OBJECT_CLEARED);
		InitialContext _result = super.$_createInitialContext(_newProps);
		// Reset only after creation succeeds; if it throws, the flag stays set and the next
		// attempt purges again.
		mustClearJNDICache = false;
		return _result;
	}
}
