package com.jalmedex.perf.timers;

/**
 * Returns a system-specific high resolution time provider.
 */
public class TimeProviderFactory {

    /**
     * Tried in this order, and the first class that loads and instantiates is used.
     */
    private static final String[] PROVIDERS = new String[]{
        "com.jalmedex.perf.timers.WindowsTimeProvider",
        "com.jalmedex.perf.timers.LinuxTimeProvider"
    };

    private static TimeProvider provider;

    static {
        // loop through the providers and see if we can find one that works
        for (int i = 0; i < PROVIDERS.length; i++) {
            // Throwable is caught because a missing class or a failing native library load
            // surfaces as an Error, not an Exception.
            try {
                provider = (TimeProvider)Class.forName(
                    PROVIDERS[i]).newInstance();
            } catch (Throwable t) {
                provider = null;
                continue;
            }
            break;
        }

        // if no appropriate providers are found, just use the default
		if (provider == null) {
            // Fallback with millisecond resolution taken from the system clock.
            provider = new TimeProvider() {
                public double getTime() {
                    return System.currentTimeMillis();
                }
            };
		}
	}

    private TimeProviderFactory() {
    }

    public static TimeProvider getProvider() {
        return provider;
    }

    /**
     * Null is ignored, so getProvider never returns null. Timers that already exist keep the
     * provider they took at start.
     */
    public static void setProvider( TimeProvider aProvider ) {
        if ( aProvider != null ) {
            provider = aProvider;
        }
    }
}
