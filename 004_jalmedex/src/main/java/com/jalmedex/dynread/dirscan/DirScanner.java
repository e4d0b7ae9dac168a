package com.jalmedex.dynread.dirscan;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class provides a timed scanning capability, where clients control the delay between
 * checks.  Scanning specifications dictate the filename extensions that should be checked for,
 * etc.
 ***************
 * Recursive scanning is available via an optional constructor argument.  Note that
 * if scanning recursively, the delete events are processed.  There is no separate constructor
 * for the delete event support, it's got to be turned on by client code invoking the rescursive
 * scanner.
 */
 public class DirScanner extends AbstractScanner
{

  /** Used when checking for changes in recursive mode. */
  private List lastFilesList;
  /**
   * Holds every entry the filter sees on the current scan, matching or not; recursive scans
   * compare it with lastFilesList to find deletions.
   */
  private List newFilesList;


  private static final Logger logger = LogControl.getLogger(DirScanner.class.getName());

  /**
   * How many files to check at a time in big directories.
   */
  private static int CHECK_BATCH_SIZE = 500;

  /** Pause in millis between check batches. */
  private static int CHECK_BATCH_PAUSE = 1000;


  private File dir;
  private DirFilter scanFilter;
  /**
   * This pause follows each new or changed file; zero turns it off.
   */
  private int pause = 0;  // in millis
  DirScanEventListener listener;
  private boolean monitorDeletes = false;


  /** @param aDelaySecs Delay between checks in seconds */
  public DirScanner( DirScanEventListener listener, File dir, int aDelaySecs)
  {
    this( listener, dir, aDelaySecs, (String[])null);
  }


  public DirScanner( DirScanEventListener listener, File dir, int aDelaySecs, String filenameEnding)
  {
    this( listener, dir, aDelaySecs,
      new String[]{filenameEnding});
  }


  public DirScanner( DirScanEventListener aListener, File dir, int delaySeconds, String[] filenameEndings)
  {
    this( aListener, dir, delaySeconds, filenameEndings, false);
  }

  public DirScanner( DirScanEventListener aListener, File dir,
    int delaySeconds, String[] filenameEndings, boolean recursive)
  {
    super( delaySeconds);

    this.dir = dir;

    // A null listener is replaced by the no-op NULL listener.
    listener = (aListener == null ? DirScanEventListener.NULL: aListener);

    // Delete events are tracked only for recursive scanners.
    if (!recursive)
      scanFilter = new DirFilter();
    else {
      scanFilter = new RecursiveDirFilter();
      this.monitorDeletes = true;
    }

    scanFilter.setFilenameEndings(filenameEndings);

    lastFilesList = new ArrayList();
    newFilesList = new ArrayList();
  }

  //----------------------------------------------------------------------------
  // Overrides
  //----------------------------------------------------------------------------

  protected String getDescriptiveName()
  {
    return "DirScanner: "+dir.getAbsolutePath()+" "+super.getDescriptiveName();
  }


  protected void populateChangedFileList()
  {
    newFilesList.clear();
    // The returned names are ignored; the filter's accept fills newFilesList and changedFileList
    // as a side effect.
    dir.list( scanFilter);

    if (monitorDeletes) {
      // note the methods uses lastList to pump out the deletes
      findDeletedFiles( lastFilesList, newFilesList);
      // lastFilesList is replaced only after the comparison, so deletions are judged against the
      // previous scan.
      lastFilesList. clear();
      lastFilesList. addAll( newFilesList);
    }
  }


  private void findDeletedFiles( List lastList, List newList)
  {
    // On the first scan there is no previous list, so nothing is reported deleted.
    if (lastList.isEmpty()) return;

    // removeAll compares File objects by path and leaves only files missing from the new scan; the
    // caller clears lastList afterwards.
    lastList.removeAll( newList);
    if (lastList.isEmpty()) return;

    Iterator it = lastList.iterator();
    while (it.hasNext())
      deletedFileFound((File) it.next());
  }

  /**
   * The results of the scan will be returned in the batches - this implementation
   * will take each batch in turn and ask the superclass to check it.
   */
  protected void notifyChanges( File[] fileList)
  {

    if (logger.isDebugEnabled())
      logger.debug("Checking file list for changes in : "+getDescriptiveName()
        +" - batch size = "+CHECK_BATCH_SIZE);

    // Files are checked in batches of CHECK_BATCH_SIZE; for 1200 files, batches start at 0, 500
    // and 1000, with two pauses. An empty array makes one empty pass with no pause.
    int i=0;  // index of list position for current batch
    do { // loop through in batches

      for (int j=0; j < CHECK_BATCH_SIZE && i+j < fileList.length; j++) {
        boolean change = checkForChanges( fileList[i+j]);
        // Each checked entry is cleared, so the caller's array ends up empty.
        fileList[ i+j] = null; // unload
        if (change && pause > 0)
          pause( pause, "before next file check");
      }

      // No pause follows the last batch.
      if (i + CHECK_BATCH_SIZE <fileList.length)
        pause( CHECK_BATCH_PAUSE, "before next check batch");

    } while ((i=i+CHECK_BATCH_SIZE) < fileList.length);
  }


  //----------------------------------------------------------------------------
  //  Protected/inner
  //----------------------------------------------------------------------------

  /** Listener may come and go during the lifetime of the scanner -
   *  so check for null every time!
   */
  protected void newFileFound( File aFile)
  {
    fireEvent( aFile, NEW_FILE_EVENT);
  }

  /** Listener may come and go during the lifetime of the scanner -
   *  so check for null every time!
   */
  protected void changedFileFound( File aFile)
  {
    fireEvent( aFile, CHANGED_FILE_EVENT);
  }


  /** Listener may come and go during the lifetime of the scanner -
   *  so check for null every time!
   */
  protected void deletedFileFound( File aFile)
  {
    fireEvent( aFile, DELETED_FILE_EVENT);
  }


  /** Listener may come and go during the lifetime of the scanner -
   *  so check for null every time!
   */
  protected void fireEvent( File file, int fileEvent)
  {
    if (logger.isDebugEnabled())
      logger.debug("Notifying "+(fileEvent == NEW_FILE_EVENT ? "new" : "changed")+
        " file " +file.getAbsolutePath());
    try {
      // The field is package-visible and may be reassigned, so it is checked on every event.
      if (listener != null) {
        if (fileEvent == NEW_FILE_EVENT)
          listener.newFile( this, file);
        else if (fileEvent == CHANGED_FILE_EVENT)
          listener.changedFile( this, file);
        else if (fileEvent == DELETED_FILE_EVENT)
          listener.deletedFile( this, file);
      }
    }
    catch (Throwable err) {
      // Listener failures are logged rather than thrown, so the scanner thread keeps running.
      logger.error("during DirScanEventListener callback in "+listener, err);
    }
  }

  //----------------------------------------------------------------------------

  /** Pause from file processing.  Put a small pause so that other threads get a chance to process.
   */
  public void setPause( int pause)
  {
    if (pause <= 0)
      this.pause = 0;
    else
      this.pause = pause;
  }
  //----------------------------------------------------------------------------

  public int getPause()
  {
    return this.pause;
  }
  //----------------------------------------------------------------------------

  public boolean getIgnoreCase()
  {
    return scanFilter.getIgnoreCase();
  }
  //----------------------------------------------------------------------------

  public void setIgnoreCase(boolean ignoreCase)
  {
    scanFilter.setIgnoreCase(ignoreCase);
  }

  //----------------------------------------------------------------------------

  private class RecursiveDirFilter extends DirFilter
  {
    public boolean accept(File dir, String name)
    {
      // use the java.io.File notation rather than appending OS specific
      // separators to loop around directories.
      File theFile = new File( dir, name);
      if (theFile .isDirectory()) {
        // Subdirectories are listed with this same filter so their files reach the shared lists;
        // directories themselves are never recorded and raise no events.
        theFile. list( this); // up to this filter to record the files, recursively
        return true;
      }

      // we are not going to check for delete on the directories

      return super.accept(dir, name);
    }
  }


  /**
   * This class implements a simple filter that filters files based on extension,
   * and last modified data.  Note that even if the filter is not active in terms of
   * specific file name types, it will populate the a list of files that have changed
   * (ie last mod) since the last check.
   */
  private class DirFilter implements FilenameFilter
  {
    private String[] filenameEndings = null;
    private String[] matchEnding = filenameEndings;

    private boolean ignoreCase = true;


    DirFilter()
    {
    }


    boolean getIgnoreCase()
    {
      return ignoreCase;
    }


    void setIgnoreCase( boolean ignoreCase)
    {
      this.ignoreCase = ignoreCase;
      updateMatchEnding();
    }


    /**
     * Filters based on the filename endings specified - this is a *very* simple algorithm.  The case of the
     * filename is ignored, unless the ignoreCase attribute has been set to false.
     */
    void setFilenameEndings( String[] ending)
    {
      filenameEndings = ending;
      updateMatchEnding();
    }


    private void updateMatchEnding()
    {
      if (filenameEndings == null)
        matchEnding = filenameEndings;
      else {
        // matchEnding must be rebuilt whenever the endings or ignoreCase change.
        matchEnding = new String[ filenameEndings.length];
        for (int i = 0; i < filenameEndings.length; i++) {
          matchEnding[i] = (ignoreCase ? filenameEndings[i].toLowerCase(): filenameEndings[i]);
        }
      }
    }


    /**
     * Only attempts to check for existence events based on the last modification date
     * to a file.  The deletion notification that is enabled by the construction mechanism (e.g. via DirScanner constructor)
     * is managed elsewhere.
     *
     * @return true if new or changed in terms of last modification date
     */
    public boolean accept(File dir, String name)
    {
      boolean acceptFile = true;
      File f = new File(dir, name);
      // Every entry is recorded before the ending check, so deletion tracking covers all files,
      // not just matching ones.
      newFilesList. add( f); // used by the recursive set to link list of files back

      // With no endings set, every file passes the name check.
      if (filenameEndings != null) {
        // With ignoreCase, both the name and the stored endings in matchEnding are lower-cased.
        String fileName = (ignoreCase ? name.toLowerCase():name);
        acceptFile = false;

        // check for file patterns
        for (int i = 0; i < matchEnding.length; i++) {
          acceptFile = fileName.endsWith(matchEnding[i]);
          if (acceptFile) break;
        }
      }

      if (acceptFile) {
        long lastModificationTime = f.lastModified();

        // Same rule as checkForChanges, but the time is not recorded here; checkForChanges or
        // scan(true) writes it later.
        Long previousLastMod = (Long) lastModTimes.get(name);
        if (previousLastMod == null)
          changedFileList. add( f);
        else if (lastModificationTime > previousLastMod. longValue()) {
          changedFileList. add( f);
        }
        else
          acceptFile = false;
      }

      return acceptFile;
    }

  } // end inner class DirFilter

} // end class DirScanner
