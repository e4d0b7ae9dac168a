/*
 * Holds, without setters, one written attachment's file, owning session, creation time and time to
 * live in milliseconds; the cleaner thread in AttachmentDownloadHelper deletes the file once
 * creation time plus time to live has passed, and a time to live of zero keeps it indefinitely.
 */
package com.jalmedex.capeconnect.helper.attachmentdownload;

import java.io.File;

public class AttachmentDescriptor {

  private File attachmentFile = null;
  private String sessionId = null;
  private long timeToLive = 0;
  private long creationTime = 0;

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
