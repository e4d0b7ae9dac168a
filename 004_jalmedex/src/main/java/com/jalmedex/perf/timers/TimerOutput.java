package com.jalmedex.perf.timers;

/**
 * Receives each timer when it is written, either when stopped or from dumpOutput.
 */
public interface TimerOutput
{
	/**
	 * Output the Timer's information
	 */
	public void write(Timer timer);
}
