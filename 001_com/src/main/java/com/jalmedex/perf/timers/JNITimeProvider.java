package com.jalmedex.perf.timers;

/**
 * Measures time with a native library.
 */
public class JNITimeProvider implements TimeProvider {
	
	static {
		// Runs when the class is loaded. If the native library cannot be found, class
		// initialization fails with an error.
		System.loadLibrary("ccjnitimer");
	}
	

    public JNITimeProvider() {
    }


    public native double getTime();
}
