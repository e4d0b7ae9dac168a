/*
 * A single accessor that reports a location as text.
 */
package com.jalmedex.utils;

public interface Location {
	String getLocation();
}
