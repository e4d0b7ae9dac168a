/*
 * Writes each attachment's data from a DataHandler into a fresh per-session subdirectory under a
 * web-app attachments directory, returns a URL for it, and later deletes the file once its time to
 * live has passed. getInstance keeps one shared instance. Its constructor chooses the directory
 * and URL layout, empties or creates that directory, and may start a low-priority cleaner thread.
 * writeAsUrl records each written file in the shared attachments table, keyed by its href. The
 * cleaner sweeps a copy of that table on a timer, deleting expired files. cleanUp stops the thread
 * and empties the directory.
 */
package com.jalmedex.capeconnect.helper.attachmentdownload;

import com.jalmedex.utils.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.activation.DataHandler;

public class AttachmentDownloadHelper {

  /**
   * Only the arguments of the first getInstance call take effect; later calls return this object
   * unchanged.
   */
  private static AttachmentDownloadHelper instance = null;

  private static final String ATTACHMENTS_BASE_DIRECTORY = "_attachments";

  /**
   * Both values are milliseconds: 60000 is one minute between sweeps, and 1800000 is a 30-minute
   * default lifetime.
   */
  private static final long DEFAULT_SLEEP_TIME = 60000;
  private static final long DEFAULT_TIME_TO_LIVE = 1800000;

  /**
   * Used both to give nameless files an extension and, in resolveMimeType, to match a file name
   * back to a type; the empty octet-stream entry never matches there.
   */
  private static Map mimeType2Extension = null;

  private static final String DEFAULT_FILE_EXTENSION = "";

  static {
      Map tempMimeType2Extension = new HashMap();
      tempMimeType2Extension.put("text/plain", ".txt");
      tempMimeType2Extension.put("text/html", ".html");
      tempMimeType2Extension.put("application/octet-stream", DEFAULT_FILE_EXTENSION);
      tempMimeType2Extension.put("text/xml", ".xml");
      tempMimeType2Extension.put("application/xml", ".xml");
      tempMimeType2Extension.put("image/jpeg", ".jpg");
      tempMimeType2Extension.put("image/gif", ".gif");
      mimeType2Extension = Collections.unmodifiableMap(tempMimeType2Extension);
  }

  /**
   * Always ends in "/" so writeAsUrl can append the directory and file name directly.
   */
  private String attachmentsBaseUrl = null;
  private File attachmentsDirectory = null;
  private long sleepTime;

  /**
   * Volatile because cleanUp clears it from another thread while the cleaner loop reads it to
   * decide whether to keep running.
   */
  private volatile Thread cleanerThread = null;

  /**
   * Hashtable because writeAsUrl adds entries and the cleaner thread removes them concurrently.
   */
  private Map attachments = null;

  private AttachmentDownloadHelper(String appName, String hasCleanerThread, String sleepTime) throws Exception {

    // Replacing separators keeps the app name a single directory level, e.g. "a/b" becomes "a_b".
    String appDirectoryName = appName.replace('/','_');
    appDirectoryName = appDirectoryName.replace('\\', '_');

    File webAppsDir = getWebAppsDir();

    // isExpandedWar throws when neither an app directory nor a .war exists, so construction fails.
    // An expanded app gets files inside its own tree and a relative URL; a .war gets
    // webapps/_attachments/<app> and an absolute URL "/_attachments/<app>/".
    if (isExpandedWar(webAppsDir, appName)) {
      attachmentsDirectory = new File(webAppsDir, appDirectoryName+File.separator+ATTACHMENTS_BASE_DIRECTORY);
      attachmentsBaseUrl = ATTACHMENTS_BASE_DIRECTORY+"/";
    }
    else {
      attachmentsDirectory = new File(webAppsDir, ATTACHMENTS_BASE_DIRECTORY+File.separator+appDirectoryName);
      attachmentsBaseUrl = "/"+ATTACHMENTS_BASE_DIRECTORY+"/"+appDirectoryName+"/";
    }

    this.sleepTime = DEFAULT_SLEEP_TIME; // default sleep time

    // An unparsable sleep time silently keeps the one-minute default.
    try {
      if (sleepTime != null) {
        this.sleepTime = Long.parseLong(sleepTime);
      }
    }
    catch (NumberFormatException nfe) {

    }

    // Files left from an earlier run are removed; otherwise the directory and any missing parents
    // are created.
    if (attachmentsDirectory.exists() && attachmentsDirectory.isDirectory()) {
      cleanDirectory(attachmentsDirectory);
    }
    else {
      attachmentsDirectory.mkdirs();
    }

    attachments = new Hashtable();

    System.out.println ("Created AttachmentDownloadHelper with params: ");
    System.out.println ("  appName ["+appName+"]");
    System.out.println ("  attachmentsDirectory ["+attachmentsDirectory.getAbsolutePath()+"]");
    System.out.println ("  attachmentsBaseUrl ["+attachmentsBaseUrl+"]");
    System.out.println ("  hasCleanerThread ["+hasCleanerThread+"]");


    // A null flag starts the thread; otherwise Boolean.valueOf yields true only for "true" in any
    // case, so "yes" disables it.
    boolean createCleanerThread = hasCleanerThread != null ? Boolean.valueOf(hasCleanerThread).booleanValue() : true;

    if (createCleanerThread) {
      System.out.println ("  start cleanerThread for application "+appName+" with sweep interval ["+sleepTime+"]");
      // start cleanup thread
      cleanerThread = new Thread(new AttachmentCleaner());
      cleanerThread.setPriority(Thread.MIN_PRIORITY);
      cleanerThread.start();
    }

  }

  /**
   * Synchronized so concurrent first callers cannot construct two helpers and two cleaner threads.
   */
  public static synchronized AttachmentDownloadHelper getInstance(String appName, String hasCleanerThread, String sleepTime) throws Exception {
    if (instance == null) {
      instance = new AttachmentDownloadHelper(appName, hasCleanerThread, sleepTime);
    }

    return instance;
  }


  /**
   * Each call creates its own directory, so equal file names never overwrite each other; the
   * result looks like "_attachments/" + "abc_1234" + "/" + "report.txt".
   */
  public String writeAsUrl(DataHandler dataHandler, String inFileName, String argName, String sessionId, String timeToLive) throws IOException {

    String uniqueDirName = getUniqueOutputDir(attachmentsDirectory, sessionId);

    File uniqueOutputDirectory = new File(attachmentsDirectory, uniqueDirName);

    uniqueOutputDirectory.mkdirs();

    File destFile = getFile(inFileName, dataHandler.getName(), argName, dataHandler.getContentType(), uniqueOutputDirectory);

    String href = "";

    // A time to live of 0 means the cleaner never deletes the file; an unparsable value keeps the
    // 30-minute default.
    long timeToLiveNumeric = DEFAULT_TIME_TO_LIVE;

    try {

      if (timeToLive != null) {
        timeToLiveNumeric = Long.parseLong(timeToLive);
      }
    }
    catch (NumberFormatException nfe) {

    }
    try {
      String absolutePath = destFile.getAbsolutePath();
      // Read back from the File because getFile may have generated a temp name that differs from
      // every given name.
      String fileName = absolutePath.substring(absolutePath.lastIndexOf(File.separator)+1);

      // If reading or copying fails, the finally blocks delete the partial file and the exception
      // is logged and rethrown, so nothing gets registered.
      OutputStream os = new FileOutputStream(destFile);
      InputStream is = null;
      boolean written = false;
      try {
        is = dataHandler.getDataSource().getInputStream();
        IOUtils.readWriteStreams(is, os, 8192);

        os.flush();
        written = true;
      }
      finally {
        IOUtils.closeInputStream(is);
        try {
          os.close();
        }
        finally {
          if (!written) {
            destFile.delete();
          }
        }
      }


      // register with helper

      long creationTime = System.currentTimeMillis();

      // Creation time is taken after the copy, so the lifetime counts from when the file is
      // complete.
      href = new StringBuffer().append(attachmentsBaseUrl).append(uniqueDirName).append("/").append(fileName).toString();
      attachments.put(href, new AttachmentDescriptor(destFile, sessionId, creationTime,timeToLiveNumeric));

    }
    catch (IOException ioe) {
      System.out.println("IOException: "+ioe);
      throw ioe;
    }

    return href;
  }


  /**
   * Depth-first, so each subdirectory is empty before its own delete; the top directory itself is
   * kept, and failed deletes are ignored.
   */
  private static void cleanDirectory(File directory) {

    if (!directory.isDirectory()) return;

    File[] memberFiles = directory.listFiles();

    for (int i=0; i<memberFiles.length; i++) {
        if (memberFiles[i].isDirectory()) {
          cleanDirectory(memberFiles[i]);
        }
      memberFiles[i].delete();
    }
  }

  /**
   * Name priority is inFileName, then the handler's name, then argName plus an extension for the
   * MIME type, then a temp file; e.g. argName "myfile0001" with "text/plain" gives
   * "myfile0001.txt".
   */
  private static File getFile(String inFileName, String dataHandlerName, String argName, String mimeType, File directory) throws IOException {

    // try to use filename string

    if (inFileName != null && !inFileName.equals("")) {
      return new File(directory, cleanFileName(inFileName));
    }
    else if (dataHandlerName != null && !dataHandlerName.equals("")) {
      // if this is a path itself, don't assume that it will be a separator-less name
      return new File(directory, cleanFileName(dataHandlerName));
    }

    String extension = mimeType2Extension.get(mimeType) != null ? (String)mimeType2Extension.get(mimeType) : DEFAULT_FILE_EXTENSION;

    if (argName != null && !argName.equals("")) {
      // if this is a path itself, don't assume that it will be a separator-less name
      return new File(directory, cleanFileName(argName)+extension);
    }

    // createTempFile creates a new file with a unique name in the directory, e.g.
    // "adh_<digits>.txt".
    return File.createTempFile("adh_", extension, directory);
  }

  // Really: need to block / character at least.
  private static String cleanFileName(String candidate) {
    // Turning both separators into "_" keeps the name inside the target directory; "." and ".."
    // become "_" and "__" so they cannot name the directory or its parent.
    String pass1 = candidate.replace('/', '_');
    String pass2 = pass1.replace('\\', '_');
    if (pass2.equals(".") || pass2.equals("..")) {
      return pass2.replace('.', '_');
    }
    return pass2;
  }


  /**
   * Returns the first token whose mapped extension ends fileName, the last token if none match,
   * the first token when fileName is empty, and the input itself when it has no tokens.
   * "text/plain, image/gif" with "a.gif" or "a.doc" gives "image/gif"; with null it gives
   * "text/plain".
   */
  public static String resolveMimeType(String mimeTypeList, String fileName) {

    StringTokenizer tokens = new StringTokenizer(mimeTypeList, ", ");

    String mimeType = mimeTypeList;

    while (tokens.hasMoreElements()) {
      mimeType = tokens.nextToken();
      if (fileName != null && fileName.length()!= 0) {
        String extension = (String)mimeType2Extension.get(mimeType);
        if (extension != null && extension.length() > 0) {
          if (fileName.endsWith(extension)) {
            break;
          }
        }
      }
      else {
        break;
      }
    }

    return mimeType;
  }


  /**
   * Resolved against the process working directory.
   */
  private File getWebAppsDir() {
    File currentDir = new File(".");
    File webAppsDir = new File(currentDir, "webapps");
    if (webAppsDir.exists() && webAppsDir.isDirectory()) {
      return webAppsDir;
    }
    else {
    /* return "." directory as "webapps" directory equivalent for application in a container
       where the current directory is "webapps" */
      return currentDir;
    }
  }

  /**
   * An app directory wins over a .war of the same name.
   */
  private static boolean isExpandedWar(File webAppsDir, String appName) throws Exception {

    // check if we have the title as a directory
    File webAppDir = new File(webAppsDir, appName);

    if (webAppDir.exists() && webAppDir.isDirectory()) {
      return true;
    }
    else {
      File webAppFile = new File(webAppsDir, appName+".war");
      if (webAppFile.exists() && webAppFile.isFile()) {
        return false;
      }
    }

    throw new Exception ("cannot identify web app directory or war file");

  }


  /**
   * Session ids longer than 15 characters keep their first 14; then "_" and a random number 0 to
   * 9999 follow. For example "mysessionid0001" (15 characters) gives "mysessionid0001_4821". The
   * loop redraws until no entry with that name exists.
   */
  private String getUniqueOutputDir(File attachmentsDirectory, String sessionId) {
    String sessionDirBase;

    sessionId = cleanFileName(sessionId);

    int dirNameMaxLength = 15;

    if (sessionId.length() <= dirNameMaxLength) {
      sessionDirBase = new StringBuffer().append(sessionId).append("_").toString();
    }
    else {
      sessionDirBase = new StringBuffer().append(sessionId.substring(0, dirNameMaxLength-1)).append("_").toString();
    }

    int rand = (int)(Math.random() * 10000);

    String uniqueDirName = new StringBuffer().append(sessionDirBase).append(rand).toString();

    while ((new File(attachmentsDirectory, uniqueDirName)).exists()) {
      rand = (int)(Math.random() * 10000);
      // if this is run resulted in a collision, do it again and hope for the best.
      uniqueDirName = new StringBuffer().append(sessionDirBase).append(rand).toString();
    }

    return uniqueDirName;
  }


  /**
   * Clearing the field before interrupting makes the cleaner's loop condition fail once it wakes,
   * so it exits instead of sleeping again.
   */
  public synchronized void cleanUp() {

    // signal termination of thread & exit
    if (cleanerThread != null) {
      System.out.println ("Stop cleaner thread for dir ["+attachmentsDirectory.getAbsolutePath()+"]");
      Thread tempReference = cleanerThread;
      cleanerThread = null;
      tempReference.interrupt();
    }

    cleanDirectory(attachmentsDirectory);
  }

  /**
   * Runs cleanUp if the garbage collector finalizes the helper.
   */
  public void finalize() {
    cleanUp();
  }


  private class AttachmentCleaner implements Runnable {
    public void run() {

      Thread thisThread = Thread.currentThread();

      Object dummyMonitor = new Object();

      // Stops as soon as cleanUp has replaced or cleared the registered thread.
      while (cleanerThread == thisThread) {

        // copy the entries so removals below do not disturb the iteration
        Map attachmentsSnapshot;
        synchronized (attachments) {
          // The copy is taken under the Hashtable's own lock, which its put and remove also use,
          // so it is consistent while writes go on.
          attachmentsSnapshot = Collections.unmodifiableMap(new HashMap(attachments));
        }

        Set entries = attachmentsSnapshot.entrySet();
        Iterator iter = entries.iterator();

        while (iter.hasNext()) {

          Map.Entry pair = (Map.Entry)iter.next();
          String href = (String)pair.getKey();
          AttachmentDescriptor descriptor = (AttachmentDescriptor)pair.getValue();

          // calculate time
          long currentTime = System.currentTimeMillis();

          // Expired when creation plus lifetime is before now; e.g. a 30000 ms entry goes on the
          // first sweep after 30 seconds.
          if ((descriptor.getCreationTime() + descriptor.getTimeToLive() < currentTime) && descriptor.getTimeToLive() != 0) {
            boolean deleteEntry = true;
            // An already missing file still drops its entry; a failed delete keeps it so the next
            // sweep retries.
            if (descriptor.getAttachmentFile().exists() && descriptor.getAttachmentFile().isFile()) {
              deleteEntry = descriptor.getAttachmentFile().delete();
            }
            // drop the entry once the file is gone
            if (deleteEntry) {
              attachments.remove(href);
            }
            else {
              System.out.println ("unable clean attachment file ["+descriptor.getAttachmentFile().getAbsolutePath()+"]");
            }
          }
        }
        try {
          Thread.sleep(sleepTime);
        }
        catch (InterruptedException ie) {
          // interrupted by cleanUp(); the loop condition decides whether to stop
        }
      }

    }
  }


  /**
   * Needs a "testappname" directory or .war under the web-apps directory, then writes one text
   * attachment with a 30-second lifetime while a cleaner sweeps every 5 seconds.
   */
  public static void main(String args[]) {

    System.out.println("start test...");

    try {
      AttachmentDownloadHelper helper = AttachmentDownloadHelper.getInstance("testappname", "true", "5000");

      String _testText = "sjhdflkjashfdkjlsahflkjhsadfljkhsalkjfhaskjl\n\n\n\n\rn\twedfwsdlfsd";
      DataHandler dh = new DataHandler(_testText, "text/plain");

      helper.writeAsUrl(dh, dh.getName(),"myfile0001", "mysessionid0001", "30000");

    }
    catch (Exception e) {
      System.out.println("Exception: "+e);
      e.printStackTrace();
    }

  }



}
