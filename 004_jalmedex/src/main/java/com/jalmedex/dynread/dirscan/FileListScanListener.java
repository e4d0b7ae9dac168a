package com.jalmedex.dynread.dirscan;

import java.util.List;

/**
 * This defines the interface that any listener object must fulfil before it can be added to a FileListSCanner.
 * If the clients are interested in file lists, then they can process the file names.
 */
 public interface FileListScanListener
{

  /**
   * No-op listener used when a FileListScanner is given null; FileListScanner calls filesChanged
   * only with a non-empty, read-only list.
   */
  public static final FileListScanListener NULL = new FileListScanListener()
    {
      public void filesChanged(FileListScanner aScanner, List someChangedFiles) {}
    };


  /** Called whenever any of the watched files is found to be new or changed.
   */
  public void filesChanged(FileListScanner aScanner, List someChangedFiles);

}
