package com.jalmedex.utils;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

/**
 * Class of static utility methods that deal
 * with files and IO.
 *
 */
public final class FileUtils {

  private static final Logger logger = LogControl.getLogger(FileUtils.class);

  /**
   * The copy block size.
   */
  public static final int COPY_BUFFER_SIZE = 2048;

  private static final boolean WORKAROUND_BUG_4273532 = false;

  private static final char SPACE = ' ';

  /**
   * Default constructor
   */
  public FileUtils() {
  }

  /**
   * Load properties from a properties file.
   * @param propertiesFile the properties file to load.
   * @return a populated java.util.Properties object.
   * @throws IOException if an IO failure occurs.
   * @throws FileNotFoundException if the specified file cannot be found.
   */
  public static Properties loadProperties(File propertiesFile) throws IOException, FileNotFoundException {

    Properties _props = new Properties();

    // The stream is opened before the try, so a missing file throws FileNotFoundException with
    // nothing to close.
    InputStream _is = new FileInputStream(propertiesFile);
    try {
      _props.load(_is);
    }
    finally {
      _is.close();
    }
    return _props;
  }

  /**
   * Utility to save configuration information to a file. The configuration object
   * must be Serializable.
   *
   * @param obj The object to save.
   * @param file The file to save it in.
   * @throws IOException if an error occurs writing to the file
   * @throws NotSerializableException if the object is not serializable.
   */
  public static void saveObjectToFile(Object obj, File file) throws IOException {

    // Ensure the directory exists
    File dir = FileUtils.getParentFile(file);
    // Parent directories are created first so that opening a stream on a new path does not fail.
    // The result of mkdirs is not checked, so any failure shows up when the stream is opened.
    if (dir != null && !dir.exists()) {
      dir.mkdirs();
    }

    ObjectOutputStream oos = null;
    try {
      oos = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
      oos.writeObject(obj);
    }
    finally {
      if (oos != null) {
        // Closing the ObjectOutputStream flushes the buffered bytes through to the file, and a
        // failure here is thrown.
        oos.close();
      }
    }
  }

  /**
   * Read an object that was written to a file.
   * @param file The file to load.
   * @return the loaded object
   * @throws FileNotFoundException if the file does not exists
   * @throws IOException if other IO errors happen
   * @throws ClassNotFoundException if the object class cannot be located.
   */
  public static Object readObjectFromFile(File file)
    throws IOException, ClassNotFoundException, FileNotFoundException {
    // The existence check lets the FileNotFoundException carry the absolute path.
    if (file.exists()) {
      ObjectInputStream ois = null;
      FileInputStream fis = null;
      try {
        fis = new FileInputStream(file);
        ois = new ObjectInputStream(new BufferedInputStream(fis));
        Object ret = ois.readObject();
        return ret;
      }
      finally {
        if (ois != null) {
          try {
            ois.close();
          }
          catch (IOException ioe) {}
        }
        else if (fis != null) {
          try {
            fis.close();
          }
          catch (IOException ioe) {}
        }
      }
    }
    else {
      throw new FileNotFoundException(file.getAbsolutePath());
    }
  }

  /**
   * Create a directory.
   * @param dirname the name of the new directory to create.
   * @throws IOException if the directory cannot be created.
   */
  public static void makeDirectory(String dirname) throws IOException {
    File dir = new File(dirname);
    makeDirectory(dir);
  }

  /**
   * Create a directory.
   * @param dir the new File representing the directory to create.
   * @throws IOException if any error arises in the creation of the directory.
   */
  public static void makeDirectory(File dir) throws IOException {
    if (!dir.exists()) {
      // mkdirs also creates missing parents. Failure is reported only when the directory did not
      // exist beforehand.
      boolean ok = dir.mkdirs();
      if (!ok) {
        throw new IOException("Unable to create directory : "+dir.getAbsolutePath());
      }
    }
  }

  /**
   * Copy a file.
   *
   * @param src the source file.
   * @param dest the destination file.
   * @throws IOException if any error occurs copying the file.
   */
  public static void copyFile(String src, String dest)
    throws IOException {
    File srcFile = new File(src);
    File destFile = new File(dest);
    copyFile(srcFile, destFile);
  }
  
  /**
   * Copy a directory.
   *
   * @param srcDir the source directory.
   * @param destDir the destination directory.
   * @param deleteOnExit if <code>true</code>, the copies are deleted on JVM exit.
   * @throws IOException if any error occurs copying the directory.
   */  
  public static void copyDir(File srcDir, File destDir, boolean deleteOnExit)
  		throws IOException {
	  File[] _fileList = srcDir.listFiles();
	  File _newDir;
	  File _newFile;
	  for (int i = 0; i < _fileList.length; i++) {
		  if (_fileList[i].isDirectory()) {
			  _newDir = new File(destDir, _fileList[i].getName());
		  	  // Each directory is registered before its contents. deleteOnExit removes in reverse
		  	  // order of registration, so files go before the directories that hold them.
		  	  if (deleteOnExit) {
		  	  	_newDir.deleteOnExit();
		  	  }
			  copyDir(_fileList[i], _newDir, deleteOnExit);
		  } else {
			  // Directories are created only as parents of copied files, so an empty source
			  // directory creates nothing at the destination.
			  _newFile = new File(destDir, _fileList[i].getName());
			  if (deleteOnExit) {
			  	_newFile.deleteOnExit();
			  }
			  copyFile(_fileList[i], _newFile);
		  }
			  
	  }
  }

  /**
   * Copy a file.
   *
   * @param srcFile the name of the file to copy.
   * @param destFile the name of the file to copy to.
   * @throws IOException if any error occurs copying the file.
   */
  public static void copyFile(File srcFile, File destFile)
    throws IOException {

    // Ensure the destination directory exists
    File destDir = FileUtils.getParentFile(destFile);

    // Make the destination directory; an already existing
    // directory is ignored.
    if (destDir != null) {
      makeDirectory(destDir);
    }


    FileInputStream fis = null;
    FileOutputStream fos = null;
    try {
      fis = new FileInputStream(srcFile);
      fos = new FileOutputStream(destFile);
      byte[] buf = new byte[COPY_BUFFER_SIZE];
      int i = 0;
      // read returns -1 only at end of stream. Each pass writes exactly the i bytes just read.
      while((i=fis.read(buf))!=-1) {
        fos.write(buf, 0, i);
      }

    }
    finally {
      if (fis != null) {
        try {
          fis.close();
        } catch (Exception e) {
        }
      }
      // Output is closed after input. A failure closing the input is ignored, but a failure
      // flushing or closing the output is thrown.
      if (fos != null) {
        fos.flush();
        fos.close();
      }
    }

  }

  /**
   * Makes a copy of a file. The new filename is unique and
   * is deleted on JVM exit.
   *
   * @param file the file to copy
   * @param tmpDir The directory in which to
   *        construct the copy. If <code>null</code>, the file will be constructed
   *        in the temporary directory (the default behaviour of the Java File
   *        API).
   * @return the copied file
   * @throws IOException if any error occurs copying the file.
   */
  public static File makeTempCopy(File file, File tmpDir)
    throws IOException {

    // Form the temporary filename. It needs
    // to have a three-character name
    String filename = file.getName();
    // createTempFile needs a prefix of at least three characters. For example, "report.xml" gives
    // prefix "report" and suffix ".xml", and "x.txt" is padded to prefix "x__".
    int lastDot = filename.lastIndexOf('.');
    String fileExtn = (lastDot < 0) ? "" : "." + filename.substring(lastDot+1);
    String tmpFilenameStart = (lastDot < 0) ? filename : filename.substring(0,lastDot);
    while (tmpFilenameStart.length() < 3) {
      tmpFilenameStart = tmpFilenameStart + "_";
    }
    File tmpFile = File.createTempFile(tmpFilenameStart, fileExtn, tmpDir);

    // The copy is registered for deletion before copying, so it is removed at exit even if the
    // copy fails.
    tmpFile.deleteOnExit();

    if (logger.isDebugEnabled()) {
      logger.debug("makeTempCopy: original="+file+" copy="+tmpFile);
    }
     // Now copy the file
    FileUtils.copyFile(file, tmpFile);

    return tmpFile;
  }


  /**
   * Reads the whole of the specified file as a string.
   *
   * @param file the file to read.
   * @return the file contents as a String.
   * @throws IOException if any error occurs reading the file.
   */
  public static String readText(File file)
    throws IOException {

    FileReader fr = null;
    BufferedReader br = null;
    // The byte length is only a starting capacity. The character count may be smaller, and the
    // buffer grows if needed.
    StringBuffer strBuff = new StringBuffer((int)file.length());
    char[] buff = new char[1024];
    int dataLen;

    try {
      fr = new FileReader(file);
      br = new BufferedReader(fr, 8*1024);


      dataLen = br.read(buff);
      // The loop ends when read returns -1 at end of file.
      while (dataLen > 0) {
        strBuff.append(buff, 0, dataLen);
        dataLen = br.read(buff);
      }

    }
    finally {
      if (fr != null) {
        try {
          fr.close();
        } catch (Exception e) {
        }
      }
    }
    String result = strBuff.toString();
    if (logger.isDebugEnabled()) {
      // At debug level the entire file content goes to the log.
      logger.debug("readText: file="+file+" text=["+result+"]");
    }
    return result;

  }


  /**
   * Writes the contents of the specified string to a file.
   * If the file does not exist, it is created.
   * @param aText The string containing the text to write.
   * @param aDestinationFile The destination file.
   * @throws IOException if an error occurs writing to the file
   */
  public static void writeText(String aText, File aDestinationFile) throws IOException {
    if (logger.isDebugEnabled()) {
      logger.debug("writeText: file="+aDestinationFile+" text=["+aText+"]");
    }

    FileWriter fw = null;
    try {
      //FileWriter uses the platform default encoding
      fw = new FileWriter( aDestinationFile );
      fw.write(aText);
      fw.flush();
    }
    finally {
      if (fw != null) {
        fw.close();
      }
    }
  }

  /**
   * Write bytes to a file.
   * @param bytes the bytes to write
   * @param aDestinationFile the destination file
   * @throws IOException if any errors occur writing the file
   */
  public static void writeBytes(byte[] bytes,
                                File aDestinationFile) throws IOException {

    FileOutputStream _fos = null;
    try {
      _fos = new FileOutputStream(aDestinationFile);
      _fos.write(bytes);
      _fos.flush();
    }
    finally {
      if (_fos != null) {
        _fos.close();
      }
    }
  }
  /**
   * Write bytes from an input stream to a file.
   * @param aSourceStream the stream to read
   * @param aDestinationFile the destination file
   * @throws IOException if any errors occur writing the file
   */
  public static void writeStream(InputStream aSourceStream,
                                 File aDestinationFile) throws IOException {

    FileOutputStream _fos = null;
    try {
      _fos = new FileOutputStream(aDestinationFile);
      byte[] _buf = new byte[COPY_BUFFER_SIZE];
      int i = 0;
      // The loop ends when read returns -1. The source stream is not closed here; the caller keeps
      // ownership of it.
      while((i=aSourceStream.read(_buf)) >= 0) {
        _fos.write(_buf, 0, i);
      }
      _fos.flush();
    }
    finally {
      if (_fos != null) {
        _fos.close();
      }
    }
  }
  /**
   * Returns the absolute version of the file, with
   * <code>/./</code> segments removed and a lower-case
   * drive letter upper-cased.
   *
   * @param f the file to convert.
   * @return an absolute-path File
   */
  public static File makeAbsolute(File f) {
    // Before we convert, we replace all occurrences of \.\ ie. the \.\ construct
    // with \
    String fileName = f.getAbsolutePath();
    // For example, "/a/./b/." becomes "/a/b". ".." segments are left unresolved.
    String slashDotSlash = File.separator+"."+File.separator;
    String slashDot = File.separator+".";
    String dotSlash = "."+File.separator;

    int pos=0;
    while ((pos = fileName.indexOf(slashDotSlash)) != -1) {
      // The 3 is the length of separator, dot and separator, which holds for a one-character
      // separator.
      fileName = fileName.substring(0, pos)+fileName.substring(pos+3);

    }
    // Now strip the \. from the end of the string
    if (fileName.endsWith(slashDot)) {
      fileName = fileName.substring(0, fileName.length()-2);
    }

    // Now strip the .\ from the start of the string
    if (fileName.startsWith(dotSlash)) {
      fileName = fileName.substring(2);
    }

    // Upper-case a lower-case drive letter
    if ( fileName.length() > 2 &&
         fileName.charAt(1) == ':' &&
         Character.isLetter(fileName.charAt(0)) &&
         !Character.isUpperCase(fileName.charAt(0)) ) {
      // For example, "c:\x" becomes "C:\x". The length check keeps a bare "c:" unchanged.
      fileName = Character.toUpperCase( fileName.charAt(0) )
                  + fileName.substring(1);
    }

    return new File(fileName);
  }

  /**
   * Tests two file object references to see
   * if they are references to the same file.
   * The tests on file equality are based on absolute
   * paths, since relative paths may in fact
   * reference the same file.
   *
   * @param file1 The 1st pathname.
   * @param file2 The 2nd pathname.
   * @return  <code>true</code> if and both objects
   *          reference the same file;
   *          <code>false</code> otherwise.
   */
  public static boolean isSameFile(File file1, File file2) {

    // Get the absolute path for the argument
    String fileName1 = FileUtils.makeAbsolute(file1).getAbsolutePath();
    String fileName2 = FileUtils.makeAbsolute(file2).getAbsolutePath();

    if (logger.isDebugEnabled()) {
      logger.debug("Comparing:\nfile1="+fileName1+"\nfile2="+fileName2);
    }

    // This is an exact string comparison: case differences, links and ".." segments all make paths
    // differ.
    return fileName1.equals(fileName2);
  }
  /**
   * Returns the parent of the specified file.
   * @param f the file to get the parent of
   * @return the parent File of the specified file, or <code>null</code> if it has none.
   */
  public static final File getParentFile(File f) {
    // getParent is null for a bare name such as "a.txt", and callers then skip creating a
    // directory.
    String parent = f.getParent();
    if (parent == null) {
      return null;
    }
    return new File(f.getParent());
  }


  /**
   * Converts a file to a file URL.
   *
   * @param file the file to convert to a URL
   * @return the file URL, or <code>null</code> if it is malformed
   */
  public static URL makeFileURL(File file) {
    try {
      // File.toURL appends a trailing slash when the file is an existing directory.
      String fileUrlStr = file.toURL().toExternalForm();
      URL fileUrl = new URL(fileUrlStr);
      if (logger.isDebugEnabled()) {
        logger.debug("File="+file.getAbsolutePath()+" -> URL="+fileUrl);
      }
      return fileUrl;
    }
    catch(MalformedURLException mue) {
      return null;
    }
  }


  /**
   * Removes all files in the passed-in directory, optionally recursively deleting
   * all subdirectories and their contents (which occurs first).
   *
   * @param dir the path to clean
   * @param recurse if <code>true</code>, delete all files and their containing
   *    directories in the subtree beneath this directory.
   * @param warn If <code>true</code>, prints a warning to the logs on error.
   * @throws IOException if an IO error occurs
   * @return <code>true</code> if all files were deleted OK; <code>false</code>
   *         if unable to delete one or more files, or if the directory does not exist.
   */
  public static boolean cleanDirectory(File dir,
    boolean recurse, boolean warn) throws IOException {

    // A missing directory gives false rather than an exception.
    if (!dir.exists()) {
      return false;
    }

    String [] list = dir.list();

    boolean allOk = true;
    for (int i = 0; i <list.length ;i++) {
      File f = new File(dir, list[i]);
      // With recurse false, subdirectories are left alone and do not count as failures.
      if (f.isDirectory()) {
        if (recurse) {
          // A subdirectory is removed only if everything in it was deleted. Its own removal always
          // logs on failure, whatever warn says.
          boolean ok = cleanDirectory(f, recurse, warn);
          if (!ok) {
            allOk = false;
          }
          else if (!removeFile(f, true)) {
            allOk = false;
          }
        }
      }
      else {
        boolean ok = removeFile(f, warn);
        if (!ok) {
          allOk = false;
        }
      }
    }
    return allOk;
  }


  /**
   * Remove the specified file.
   */
  public static boolean removeFile(File f, boolean warnLog) {
    // delete returns false instead of throwing, including for a non-empty directory.
    boolean ok = f.delete();
    if (!ok && warnLog) {
      logger.warning("Unable to delete file "+f.getAbsolutePath());
    }
    return ok;
  }
}
