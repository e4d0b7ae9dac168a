package com.jalmedex.services;

import com.orbware.keygen.uid.UUIDGenerator;

import java.util.Date;

/**
 * A simple service that provides some basic utilities that can be accessed via
 * SOAPDirect.
 */
public class UtilityService {
	/**
	 * One generator is shared by every instance of this service and every newUUID call, and is
	 * created when the class loads.
	 */
	private static final UUIDGenerator generator = UUIDGenerator.getDefaultInstance();

	/**
	 * Generates a new unique id.
	 *
	 * @return a unique id in string form
	 */
	public String newUUID() {
		return generator.newUUID().toString();
	}

	/**
	 * A simple "ping" of this service.
	 *
	 * @return The date and time this service was invoked.
	 */
	public Date ping() {
		return new Date();
	}
}
