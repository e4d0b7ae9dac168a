package com.jalmedex.utils.api;

import java.util.Map;

/**
 *  Any class that wishes to be initialized implements this
 */
public interface Initializable {
	/**
	 * initialize the instance with the given settings
	 * @param aSettings
	 * @throws IllegalStateException
	 */
	void init(Map aSettings) throws IllegalStateException;
}
