package com.jalmedex.utils.api;

/**
 *  Interface to be implemented by sources that
 *  wish to be notified of the disposal of 
 *  IDisposable objects.
 */
public interface IDisposableListener {
	/**
	 * Receives the IDisposable whose disposal is being reported.
	 */
	void disposed( IDisposable aMessage );
}
