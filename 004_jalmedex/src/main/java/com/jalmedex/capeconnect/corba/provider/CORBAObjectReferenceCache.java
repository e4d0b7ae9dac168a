package com.jalmedex.capeconnect.corba.provider;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

//
// Cache for CORBA Object references.
//
public class CORBAObjectReferenceCache extends ObjectCache {

	private static final Logger logger = 
		LogControl.getLogger(CORBAObjectReferenceCache.class);
	
	/**
	 * Create a new CORBAObjectReferenceCache
	 * @param maxValues The maximum number of values to store in the cache
	 */
	public CORBAObjectReferenceCache (int maxValues) {
		super (maxValues);
	}

	// Make sure we call their _release method when their containing 
	// targets are removed from the cache.
	// from ObjectCache
	public synchronized Object remove (Object key) {
		// The reference is released only when the key was present.
		Object target = super.remove (key) ;
		if (target != null) {
			if (logger.isDebugEnabled()) {
				logger.debug ("releasing CORBA object: " + target.toString ()) ;
			}
			// A failed release, including a cast failure for a value that is not a CORBA object,
			// is only logged. The removal still stands and the value is still returned.
			try { ((org.omg.CORBA.Object)target)._release() ; }
			catch (Exception e) { 
				logger.warning ("could not release corba object :" +
								target.toString()) ; }
		}
		return target;
	}
	
}
