package com.jalmedex.capeconnect.call.corba;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

/**
 * Basic extension to ObjectCache to ensure that CORBA objectc references are 
 * released when removed from the cache
 */
public class CORBAObjectReferenceCache extends ObjectCache {
	
	/*
	 * Debugging and logging variables
	 */
    protected static final Logger logger = LogControl.getLogger(CORBAObjectReferenceCache.class.getName());
	
  /**
   * Constructor
   * @param size maximum size of the cache
   */
  public CORBAObjectReferenceCache(int size){
	  // size is the maximum number of entries the cache holds.
	  super(size);
  }
  
  /**
   * Remove 'object' from the cache
   * @param key key of the object to remove
   * @return object removed, or <code>null</code> if the key was missing
   */
  public synchronized Object remove(Object key) {
	  
	// Runs under the cache lock, so removal and release happen together.
	Object obj = super.remove(key);
	
	// Only an entry that was actually present is released. A release failure is only logged, and
	// the object is still returned.
	if (obj != null) {
		if (logger.isDebugEnabled())
			logger.debug("releasing CORBA object: "+obj.toString());
		//dispose of the object
		try{
			((org.omg.CORBA.Object)obj)._release();
		} catch (Exception e){
			//release errors are only logged
			logger.warning("could not release corba object :"+obj.toString());					
		}
	}	   				
	
	return obj;
  } 
}
