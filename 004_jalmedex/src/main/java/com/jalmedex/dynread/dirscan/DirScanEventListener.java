package com.jalmedex.dynread.dirscan;

import java.io.File;

/**
 * This defines the interface that any listener object must fulfil before it can be added to a DirScanner
 * instance.  Callbacks for the three possible event scenarios are specified - to add or change a file or
 * check for deletions.
 */
 public interface DirScanEventListener
{

  /**
   * No-op listener substituted when a DirScanner is given null, so callbacks need no null check;
   * deletedFile is called only by recursive DirScanners.
   */
  public static final DirScanEventListener NULL = new DirScanEventListener() {
    public void newFile(DirScanner dirScanner, File aFile) { }
    public void changedFile(DirScanner dirScanner, File aFile) { }
    public void deletedFile(DirScanner dirScanner, File aFile) { }
  };


  /** Called whenever a file is added to the monitored directory.
   */
  public void newFile(DirScanner dirScanner, File aFile);


  /** Called only when an existing file in the monitored directory has a more
   *  recent last modification date.
   */
  public void changedFile(DirScanner dirScanner, File aFile);


  /** Called whenever a file is found to no longer exist.  This option is only
   * supported on recursive directory scanners
   */
  public void deletedFile(DirScanner dirScanner, File aFile);


}
