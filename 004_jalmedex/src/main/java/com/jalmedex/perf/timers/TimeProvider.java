package com.jalmedex.perf.timers;

/**
 * Source of the current time in milliseconds, read when a timer starts or stops.
 */
public interface TimeProvider
{
	/**
	 * Gets time from timesource.
	 * @return time in milliseconds
	 */
	public double getTime();
}
