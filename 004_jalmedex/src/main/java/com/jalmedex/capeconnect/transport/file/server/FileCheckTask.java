package com.jalmedex.capeconnect.transport.file.server;

import com.jalmedex.capeconnect.transport.TransportException;

import java.util.List;

/**
 * Interface describing a single file system check.
 * <p>
 * The implementation class should detect new files and other events of interest,
 * running the whole check in one call to {@link #runFileCheck()} method.
 * The run should not throw any exception of its own upon an error;
 * instead it may throw a TransportException.
 * <p>
 * All detected new files or file events should be returned as a list
 * from {@link #runFileCheck()} method.<br>
 * If no files are detected, either return null, or an empty list.
 * </p>
 */
public interface FileCheckTask
{
	/**
	 * Detects events of interest.
	 * @return any event objects
	 * @throws InterruptedException  if runner thread wants to stop
	 * @throws TransportException on any serious problem
	 */
	public abstract List runFileCheck()
		throws InterruptedException, TransportException;
}
