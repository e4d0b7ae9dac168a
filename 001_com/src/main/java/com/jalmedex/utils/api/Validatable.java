package com.jalmedex.utils.api;

/**
 *  Validates a particular instance.
 */
public interface Validatable {
	/**
	 * 
	 * @throws IllegalStateException if the instance is in an invalid state
	 */
	void validate() throws IllegalStateException;
}
