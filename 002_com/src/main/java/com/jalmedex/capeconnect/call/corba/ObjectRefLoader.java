package com.jalmedex.capeconnect.call.corba;

import com.jalmedex.capeconnect.api.exception.CCErrorCodeManager;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import org.omg.CORBA.ORB;

/**
 * Utility class to retrieve the Object reference of a managed object.
 * This class allows the Object Reference to be loaded either from a
 * URL or a local filesystem location.
 * <p>
 * It can also check (on an as-required basis) whether the IOR file
 * has been updated since it was last loaded, and reload it if so.
 *
 */
public class ObjectRefLoader
{
  private final static String MODULE = "capeconnect.call-corba.ObjectRefLoader";
  private final static DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE) ;

  /**
   * Use this for all logging operations
   */
  protected final static Logger logger = LogControl.getLogger(MODULE);

  protected ORB _orb;

  protected org.omg.CORBA.Object _objectRef;

  protected boolean _isInitialised = false;

  private URL      _iORURL;

  // If our IOR is in a file, keep this also
  private File      _fileOnDisk;

  // These variables are to control the check for updates
  private boolean _checkForUpdates = false;
  /**
   * This is zero until the first load. After that it holds the later of the load time and the
   * file's modification time, in milliseconds.
   */
  private long _lastLoaded;

  /**
   * Constructor for class.
   *
   * @param orb org.omg.CORBA.ORB, the CORBA Object Request Broker instance.
   * @param objectIORLocation the URL of the IOR of the managed object.
   */
  public ObjectRefLoader(ORB orb, String objectIORLocation)
                             throws CCException
  {
    this(orb, objectIORLocation, false);
  }

  /**
   * Constructor for class.
   *
   * @param orb org.omg.CORBA.ORB, the CORBA Object Request Broker instance.
   * @param objectIORLocation the URL of the IOR of the managed object.
   * @param checkForUpdates whether to reload the object reference when the IOR file has been modified.
   */
  public ObjectRefLoader(ORB orb, String objectIORLocation, boolean checkForUpdates)
                                   throws CCException
  {
    // A null location fails at construction with ERROR_CONFIGURATION rather than on the first
    // lookup.
    if (objectIORLocation == null) {
      throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION ,
                            "No IOR location configured for target Object");
    }

    try {
      _iORURL = new URL(objectIORLocation);
    }
    catch (MalformedURLException malURLExc) {
      throw new CCException(CCErrorCodeManager.ERROR_CONFIGURATION ,
                            "Bad URL configured for Object IOR location: " +
                              objectIORLocation + " : " + malURLExc.getMessage());
    }

    // Only file URLs get a File, so update checks fire only for IORs on local disk. For other
    // protocols, checkForUpdates has no effect.
    if (_iORURL.getProtocol().equals("file"))
      _fileOnDisk = new File (filePath(_iORURL));

    _orb = orb;
    _checkForUpdates = checkForUpdates;
  }

  /**
   * Get the object reference for this managed object.
   *
   * @param force_reload boolean to indicate whether we must refresh the cached ObjectRef
   *
   * @return ObjectRef the Object reference retrieved by this helper.
   * @throws CCException if an error occurs while loading the object reference
   */
  public synchronized org.omg.CORBA.Object getObjectRef(boolean force_reload) throws CCException
  {
    // Because this method is synchronized, concurrent callers wait for one load instead of each
    // reading the IOR. A forced reload skips the modification check.
    if (_objectRef == null || force_reload)
      _objectRef = loadObjectRef();
    else if (_checkForUpdates && fileWasModified())
      _objectRef = loadObjectRef();

    return _objectRef;
  }

  /**
   * Figure out when the object ref was last loaded.
   * @return long the later of the last load time and the IOR file's modification time,
   * in milliseconds since January 1, 1970.
   */
  public long getLastLoaded()
  {
    return _lastLoaded;
  }

  /**
   * Switch on checking for updates to the filesystem. If true,
   * then each request for the object reference will check whether the file
   * has been modified at its location, and reload it if it has
   * changed.
   */
  public void setCheckForUpdates(boolean true_or_false)
  {
    _checkForUpdates = true_or_false;
  }

  /**
   * returns true if this loader is configured to check
   * for updates to the IOR file - otherwise false
   */
  public boolean getCheckForUpdates()
  {
    return _checkForUpdates;
  }

  /**
   * return true if the last-modified time of the file-on-disk is
   * more recent than when the object ref was last loaded.
   */
  private boolean fileWasModified()
  {
    // Only if we have a file can this be true
    if (_fileOnDisk!=null && _fileOnDisk.lastModified() > _lastLoaded)
      return true;

    // A missing or unreadable file reports a modification time of 0. That is never later than a
    // real load time, so the cached reference is kept.
    return false;
  }

  // Decoded local path of a file URL, or its raw file part when it cannot be parsed as a URI.
  private static String filePath(URL url)
  {
    try {
      String path = url.toURI().getPath();
      if (path != null)
        return path;
    } catch (URISyntaxException exc) {
    }
    return url.getFile();
  }

  // Load an Object Reference and store the last-loaded time.
  private org.omg.CORBA.Object loadObjectRef()
                                             throws CCException
  {
    String    iorString = null;
    InputStream iorInputStream = null;

    try {
         iorInputStream = _iORURL.openStream();
         BufferedReader iorReader = new BufferedReader
                                                             (new InputStreamReader(iorInputStream));
         // Only the first line is read, so the IOR must sit on it. An empty stream yields null,
         // which is reported below.
         iorString = iorReader.readLine();

    } catch (IOException ioExc) {
        throw new CCException(CCErrorCodeManager.ERROR_LOOKUP_SERVER_OBJECT,
                              "unable to read Object IOR from location " +
                                 _iORURL + " : " + ioExc.getMessage());
    }
    finally {
      // Closing the underlying stream is enough here. Close failures are ignored so they cannot
      // replace the read result or the read error.
      if (iorInputStream!=null) try { iorInputStream.close(); } catch (Exception exc){}
    }

    if (iorString == null) {
      throw new CCException(CCErrorCodeManager.ERROR_LOOKUP_SERVER_OBJECT,
                            "unable to read Object IOR from location " + _iORURL);
    }

    org.omg.CORBA.Object objectRef = _orb.string_to_object(iorString);

    if (DEBUG.getDebugLevel() > 7)
      logger.debug("New object IOR is: " + iorString);

    // Taking the later of now and the file's modification time stops a file stamped in the future
    // from looking modified on every call. Example: a load at 1000 with the file stamped 1500
    // stores 1500, and the next check, 1500 > 1500, is false.
    _lastLoaded = System.currentTimeMillis();

    if (_fileOnDisk!=null && _lastLoaded < _fileOnDisk.lastModified())
      _lastLoaded = _fileOnDisk.lastModified();

    return objectRef;
  }


} //ObjectRefLoader
