package com.jalmedex.perf.timers;

/**
 * Provider that utilizes windows perf timers and loads the cctimers
 * native library.
 */
public class WindowsTimeProvider implements TimeProvider
{
	static
	{
		// If the library cannot be loaded, class initialisation fails, and TimeProviderFactory
		// catches that to fall back.
		System.loadLibrary("cctimers");
	}

	/**
	 * Gets time from windows perf counter.
	 * Executes native function in cctimers library to get current timer
	 * @return time in milliseconds
	 */
	public native double getTime();
}
