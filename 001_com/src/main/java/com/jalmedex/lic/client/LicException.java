package com.jalmedex.lic.client;

/*
 *  Thrown when licence validation fails.
 */
public class LicException extends Exception {

	public LicException(String message) {
		super(message);
	}
}
