package com.jalmedex.perf.timers;

/**
 * Holds the single provider from which every newly created or restarted timer reads its time.
 */
public class TimeProviderFactory
{
	private static TimeProvider provider;

	static
	{
		//try to load windows perf counters, if we fail give back the timer that
		//relies on the vm...granularity isn't great
		try
		{
			// Any Throwable falls back to the system clock, whose granularity is coarser,
			// including a failed native library load.
			provider = new WindowsTimeProvider();
		} catch (Throwable ohshit)
		{
			provider = new TimeProvider()
			{
				public double getTime()
				{
					return System.currentTimeMillis();
				}
			};
		}
	}

	/**
	 * Since this is a factory, we don't need to instantiate
	 */
	private TimeProviderFactory()
	{}

	/**
	 * Gets the default timeprovider
	 * @return TimeProvider interface
	 */
	public static TimeProvider getProvider()
	{
		return provider;
	}

	/**
	 * Sets the default TimeProvider.  This will NOT affect timers already created, but new timers after the call will
	 * get timings from the set TimeProvider
	 */
	public static void setProvider(TimeProvider aProvider)
	{
		// A null argument is ignored, so getProvider never returns null.
		if(aProvider != null)
			provider = aProvider;
	}
}
