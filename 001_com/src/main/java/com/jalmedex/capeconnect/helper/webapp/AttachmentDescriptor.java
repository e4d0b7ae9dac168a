/*
 * Holds one stored attachment's file, owning session, creation time and time-to-live, both times
 * in milliseconds. The cleaner treats an entry as expired once creation time plus time-to-live is
 * past, unless time-to-live is zero.
 */
package com.jalmedex.capeconnect.helper.webapp;

import java.io.File;

public class AttachmentDescriptor {

	private File attachmentFile;
	private String sessionId;
	private long creationTime;	// The time of creation in ms
	private long timeToLive = 0;	// 0 means the cleaner never expires it

	public AttachmentDescriptor(File attachmentFile, String sessionId, long creationTime, long timeToLive) {
		this.attachmentFile = attachmentFile;
		this.sessionId = sessionId;
		this.creationTime = creationTime;
		this.timeToLive = timeToLive;
	}
	public String getSessionId() {
		return sessionId;
	}

	public File getAttachmentFile() {
		return attachmentFile;
	}

	public long getTimeToLive() {
		return timeToLive;
	}

	public long getCreationTime() {
		return creationTime;
	}

}
