package com.jalmedex.utils.api;

/**
 * Implemented by objects that hold resources which must be released when their owner (a call,
 * session or application context) is finished with them.
 */
public interface IDisposable {
	/**
	 * Releases the resources held by this object.
	 */
	void dispose();
}
