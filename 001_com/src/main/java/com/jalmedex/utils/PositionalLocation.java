/*
 * Adds row and column numbers to a text location.
 */
package com.jalmedex.utils;

public interface PositionalLocation extends Location {

	public int getRow();
	public int getCol();

}
