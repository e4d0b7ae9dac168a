package com.jalmedex.dynread.dirscan;

import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This class can be used to simplify and package common file system scanning features.
 * It provides a timed scanning capability, where clients control the delay between
 * checks.  Client code is notified (via a callback method).
 */
 public abstract class AbstractScanner
{

  static final Logger logger = LogControl.getLogger(AbstractScanner.class.getName());
  static final DebugFlag SHOW_TIMER =
    DebugControl.getDebugFlag("timer/" + AbstractScanner.class.getName());

  /**
   * Event codes understood by DirScanner.fireEvent; any other value is not passed to the listener.
   */
  protected static final int NEW_FILE_EVENT = 0,
                             CHANGED_FILE_EVENT = 1,
                             DELETED_FILE_EVENT = 2;

  /**
   * Every scanner thread is created in this one group and named by getDescriptiveName.
   */
  private static final ThreadGroup dirScannerThreads = new ThreadGroup("DirScanner threads");

 Thread scanner;

 private int delayMillis;

  private volatile boolean done = false;

  /** map file name to last mod time. */
  final Hashtable lastModTimes = new Hashtable();

  /** Reusable file list to load the scan results into. */
  final ArrayList changedFileList = new ArrayList();


  //----------------------------------------------------------------------------
  //----------------------------------------------------------------------------


  /**
   * Delay between checks is specified in seconds.  Zero provides
   * continuous scanning.
   */
  public AbstractScanner( int delaySeconds)
  {
    // A negative delay is clamped to zero, which scans continuously, because pause returns at once
    // for a delay of zero or less.
    if (delaySeconds < 0) {
      logger.warning("delaySeconds=" +delaySeconds+" assumed to be zero");
      delaySeconds = 0;
    }
    // For example, 5 seconds gives 5000 ms, which getDescriptiveName shows as scanFreq=5000ms.
    delayMillis = (delaySeconds * 1000);
  }

  //----------------------------------------------------------------------------
  //  Public methods
  //----------------------------------------------------------------------------

  public synchronized void start()
  {
    // The thread is created only once, and a Thread can be started only once, so start must be
    // called only once per scanner.
    if (scanner == null)
      scanner = createScannerThread();

    if (logger.isDebugEnabled())
      logger.debug("Starting scanner "+getDescriptiveName());

    scanner.start();
  }


  public void close()
  {
    // Setting done ends the loop in _run after the current pass; the interrupt cuts short a pause
    // that is sleeping.
    done = true;
    if (scanner != null)
      scanner.interrupt();
  }


  public void reset()
  {
    // Once the records are cleared, every file found on the next scan counts as new.
    lastModTimes.clear();
  }

  /**
   * Immediate scan.  It is up to the implementation of this class to decide which
   * files are returned.  Think about this method as an alternative exe path that can explicitly
   * report on files that may not have been seen over the standard channels.
   * This will update the last mod times.
   */
  public File[] scan()
  {
    // Because this call updates the times, files it returns are not reported again by the timed
    // loop unless they change afterwards.
    return scan( true);
  }

  //----------------------------------------------------------------------------
  //  Protected/inner
  //----------------------------------------------------------------------------

  protected Thread createScannerThread()
  {
    Thread scannerThread = new Thread(dirScannerThreads,
      new Runnable() {
        public void run()
        {
          _run();
        }
      }, getDescriptiveName());

    scannerThread.setPriority(Thread.MIN_PRIORITY);
    // As a daemon, the thread does not keep the JVM alive if close is never called.
    scannerThread.setDaemon(true);
    return scannerThread;
  }


  protected void _run()
  {
    if (logger.isDebugEnabled())
      logger.debug("Directory scan running for "+getDescriptiveName());


    while (!done)
    {
      // The timed loop passes false because checkForChanges records the times as notifyChanges
      // checks each file.
      File[] fileList = scan( false);
      notifyChanges( fileList);
      fileList = null;
      pause(delayMillis, "before next scan");
    }
  }


  /**
   * @param updateLastModTimes if true, the last mod tracking record is updated for
   *                           each file found.
   */
  protected File[] scan( boolean updateLastModTimes)
  {
    if (logger.isDebugEnabled())
      logger.debug("Scanning : "+getDescriptiveName()+" update=" +updateLastModTimes);

    // The same list is used on every scan, so it is cleared before filling and again after
    // copying, which drops the File references.
    synchronized (changedFileList) {
      changedFileList.clear();
      populateChangedFileList();

      File[] fileList = new File[changedFileList.size()];
      for (int i =0; i <changedFileList.size(); i++) {
        File f = (File) changedFileList.get(i);
        if (updateLastModTimes)
          updateLastModTime (f, f.lastModified());
        fileList[i] = f;
      }

      changedFileList.clear();

      return fileList;
    }
  }


  /**
   * Gets the list of files to check, from the given directory location.  The actual algorithm used
   * will depend on how the scanner will be deployed.  For example, the client may be interested in only
   * certain file types.  Or in finding new files.  This method is responsible for the scan.
   */
  protected abstract void populateChangedFileList();



  /**
   * The results of the scan will be returned in the changedFileList - this implementation will perform
   * a final check as to whether the file has really really changed - and if so, it will notify the listener.
   * This method is responsible for deciding which events to monitor and attempting to notify a listener if
   * needs be.
   */
  protected abstract void notifyChanges( File[] fileList);


  /** Implementation of scanner should check for last mod changes to the file
   *  and then notify the associated listener via one of the methods below.
   * @return true if file was new or changed
   */
  protected boolean checkForChanges( File file)
  {
    // A missing file reports 0, which is never newer than a stored time, so a deletion gives no
    // event here.
    long lastModificationTime = file.lastModified();
    String fileName = file.getName();

    // Records are keyed by the bare file name, so files with the same name in different
    // directories share one entry.
    Long previousLastMod = (Long) lastModTimes.get(fileName);
    // No record means new, and only a strictly later time means changed; an equal or older time,
    // such as a file restored from a copy, is not reported.
    if (previousLastMod == null)
    {
      // remember the last mod time - file may have moved, re-read etc.
      updateLastModTime( file, lastModificationTime);

      newFileFound( file);
      return true;
    }
    else if (lastModificationTime > previousLastMod.longValue())
    {
      // remember the last mod time - file may have moved, re-read etc.
      updateLastModTime( file, lastModificationTime);

      changedFileFound( file);
      return true;
    }
    else
      return false;
  }

  /**
   * These hooks do nothing here, so subclasses can use checkForChanges without firing events.
   */
  protected void newFileFound( File aFile) { } // noop
  protected void changedFileFound( File aFile) { } // noop
  protected void deletedFileFound( File aFile) { } // noop


  /** Sleep to provide a pause in file processing.  This should be invoked
   *  from a loop iterating over files to be scanned.
   */
  protected void pause( int delay, String where)
  {
    // Only the scanner thread sleeps, so an immediate scan() from a client thread is never
    // delayed.
    if ( delay <= 0 ||
         Thread.currentThread() != scanner) return;

    try {
      if (SHOW_TIMER.isActive() && SHOW_TIMER.isExplicit())
        logger.debug("Directory scanner "+getDescriptiveName()+" pausing "+where);
      Thread.sleep( delay);
    }
    catch (InterruptedException ie) {
      // An interrupt, such as one from close, only ends the sleep early; the calling loop decides
      // whether to go on.
      if (logger.isDebugEnabled())
        logger.debug("interrupt during pause", ie);
    }
  }


  // This method is provided for the convenience of providers. It could be argued that
  // this is a bit low-level for someone who has overloaded the checkForChanges method to handle other types
  // of changes.
  protected void updateLastModTime (File file, long lastModificationTime)
  {
    String fileName = file.getName();
    lastModTimes. put( fileName, new Long( lastModificationTime));
  }


  protected String getDescriptiveName()
  {
    return "scanFreq="+delayMillis+"ms";
  }


} // end class AbstractScanner
