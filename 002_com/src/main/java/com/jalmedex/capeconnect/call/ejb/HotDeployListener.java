package com.jalmedex.capeconnect.call.ejb;

/**
 * The listener interface for tracking hot deployment updates
 */
public abstract interface 
HotDeployListener
{
	/**
	 * The NULL-object.
	 */
	public static final HotDeployListener NULL = 
		new HotDeployListener() { 
			// No-op listener for callers that need a HotDeployListener but act on no jar changes.
			public void libraryJarsChanged(CallHelper aCallHelper) {} 
		};


	/**
	 * Sent when one of the library jars for a call helper has been updated.
	 *
	 * @param aCallHelper The call helper with modified jars.
	 */
	public void libraryJarsChanged(CallHelper aCallHelper);
}
