package com.jalmedex.capeconnect.bpel.metadata;

import com.jalmedex.capeconnect.bpel.BpelException;

/**
 * A BpelMetadataException represents an error processing the metadata
 * information for a BPEL process, before the process is run.
 */
public class BpelMetadataException extends BpelException {

	/**
	 * This extends BpelException, so handlers for BpelException also receive metadata errors
	 * raised before a process runs.
	 */
	public BpelMetadataException() {
		super();
	}

	public BpelMetadataException(String msg) {
		super(msg);
	}

	public BpelMetadataException(String msg, Exception ex) {
		super(msg, ex);
	}

	public BpelMetadataException(String msg, Throwable error) {
		super(msg, error);
	}
}
