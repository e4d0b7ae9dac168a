package com.jalmedex.dynread.dirscan;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * This class provides a timed scanning capability, where clients control the delay between
 * checks.  Objects of this class will scan files named in a list for last modification date
 * changes.  If the last modification date has changed, then the listener is notified.
 */
 public class FileListScanner extends AbstractScanner
{
  private static final File[] NULL_FILELIST = {};

  private File[] filesToWatch;
  private FileListScanListener listener;


  /** @param aDelaySecs Delay between checks in seconds */
  public FileListScanner( File[] someFilesToWatch, int aDelaySecs)
  {
    this( someFilesToWatch, aDelaySecs, null);
  }



  public FileListScanner( File[] someFilesToWatch, int aDelaySecs, FileListScanListener aListener)
  {
    super( aDelaySecs);

    // A null array is treated as an empty one, so start never runs a thread.
    if (someFilesToWatch == null)
      someFilesToWatch = NULL_FILELIST;

    listener = (aListener == null ? FileListScanListener.NULL: aListener);
    // The array is copied, so later changes to the caller's array do not alter the watched set.
    filesToWatch = clone(someFilesToWatch);

    // Recording times now means the first scan reports only later changes; a missing file is
    // stored as 0 and reported once it appears.
    for (int i = 0; i <filesToWatch.length; i++)
    {
      // timestamp the existing files
      updateLastModTime( filesToWatch[i], filesToWatch[i].lastModified());
    }
  }


  //----------------------------------------------------------------------------
  //----------------------------------------------------------------------------




  /**
   * Tests each file in the list for last modification date.
   */
  protected void populateChangedFileList()
  {
    for (int i = 0; i <filesToWatch.length; i++)
    {
      // checkForChanges records the new time, so each change is reported once.
      if (checkForChanges( filesToWatch[i]))
        changedFileList. add( filesToWatch[i]);
    }
  }


  /**
   * The results of the scan will be returned here.  If any of the files have been seen to have
   * changed then the client listener is called back.
   */
  protected void notifyChanges( File[] changedList)
  {
    // No callback is made when nothing changed.
    if (changedList. length > 0) {
      // The listener gets a read-only view backed by the result array.
      List _copy = Collections. unmodifiableList(Arrays. asList(changedList));
      try {
        listener. filesChanged( this, _copy);
      }
      catch (Throwable aThrowable) {
        logger.error( "notifying listener", aThrowable);
      }
    }
  }




  //============================================================================
  //  Protected/inner
  //============================================================================

  protected String getDescriptiveName()
  {
    return "FileListScanner "+super.getDescriptiveName();
  }


  public void start()
  {
    // With no files to watch, the thread is never started.
    if (filesToWatch.length > 0)
      super.start();
  }


  public File[] getWatchedFileList()
  {
    // A copy is returned, so callers cannot alter the watched set.
    return clone(filesToWatch);
  }


  private static File[] clone(File[] someFiles)
  {
    File[] _result = new File[ someFiles.length];
    System.arraycopy( someFiles, 0, _result, 0, someFiles.length);
    return _result;
  }

} // end class FileListScanner
