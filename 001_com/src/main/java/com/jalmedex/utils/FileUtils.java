package com.jalmedex.utils;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

/**
 * This utility class provides helper methods for various file operations.
 *
 */
public final class FileUtils
{
    private static final boolean WORKAROUND_BUG_4273532 = false;

    /**
     * Buffer size used for file copy.
     */
    public static final int COPY_BUFFER_SIZE = 2048;

    private static final char SPACE = ' ';

    /**
     * Property which holds the basedir.
     */
    public static final String PROP_BASE_DIR = "cc.root.dir";


    /**
     * Resolve a path, making it relative to the <b>cc.root.dir</b>.
     *
     * The path can be either relative or absolute, since a leading <b>/</b> or <b>\</b>
     * causes the file to be resolved to the given path.
     *
     * A MS Windows drive designator also forces a type of absolute file.
     *
     * @param path the relative or absolute path.
     *
     * @return the resolved Java File.
     **/
    public static File resolveRelativePath(String path)
    {
        String baseDir = System.getProperty(PROP_BASE_DIR);

        // An unset or blank base directory means the current working directory.
        if ((baseDir == null) || (baseDir.trim().length() == 0))
        {
            baseDir = ".";
        }

        // A null or empty path resolves to the base directory itself.
        if ((path==null) || (path.length()==0))
        {
            return new File(baseDir);
        }

        // A leading slash or backslash is treated as absolute on every platform.
        if (path.charAt(0) == '/' || path.charAt(0) == '\\')
        {
            return new File(path);
        }

        // Does it look like a MS Windows drive, eg C: ?

        if ((path.length() >= 2) &&
            (path.charAt(1) == ':') &&
            (path.length() == 2 || path.charAt(2) == '/' || path.charAt(2) == '\\'))
        {
            // Only a bare drive such as C:, or one followed by a separator as in C:\x, is kept as
            // is.
            return new File(path);
        }

        // Everything else is joined to the base directory, so base root and path conf/a give
        // root/conf/a. A path such as C:x also lands here.
        return new File(baseDir, path);
    }

    public static Properties loadProperties(File propertiesFile) throws java.io.IOException,
                                                                  FileNotFoundException
    {
        Properties _props = new Properties();
        java.io.InputStream _is = new java.io.FileInputStream(propertiesFile);
        try
        {
            _props.load(_is);
        }
        finally
        {
            _is.close();
        }
        return _props;
    }

    /**
     * Save an object to a file.
     * @throws IOException if an error occurs
     */
    public static void saveObjectToFile(Object obj, File file) throws IOException
    {
        // Ensure directory exists
        File dir = FileUtils.getParentFile(file);
        if (dir != null && !dir.exists())
        {
            dir.mkdirs();
        }

        java.io.ObjectOutputStream oos = null;
        try
        {
            oos = new java.io.ObjectOutputStream(new java.io.BufferedOutputStream(new java.io.FileOutputStream(file)));
            oos.writeObject(obj);
        }
        finally
        {
            // Close file
            if (oos != null)
            {
                // Closing flushes the buffered stream; without it the serialised bytes may never
                // reach the file.
                oos.close();
            }
        }
    }

    /**
     * Read an object from a file.
     */
    public static Object readObjectFromFile(File file) throws java.io.IOException,
                                                              ClassNotFoundException,
                                                              FileNotFoundException
    {
        // A missing file is reported with its absolute path before any stream is opened.
        if (file.exists())
        {
            java.io.ObjectInputStream ois = null;
            java.io.FileInputStream fis = null;
            try
            {
                fis = new java.io.FileInputStream(file);
                ois = new java.io.ObjectInputStream(new java.io.BufferedInputStream(fis));
                Object ret = ois.readObject();
                return ret;
            }
            finally
            {
                if (ois != null)
                {
                    try
                    {
                        // Close errors are swallowed so they cannot replace the object already
                        // read or the exception already thrown.
                        ois.close();
                    }
                    catch (java.io.IOException ioe)
                    {
                    }
                }
                else if (fis != null)
                {
                    try
                    {
                        fis.close();
                    }
                    catch (java.io.IOException ioe)
                    {
                    }
                }
            }
        }
        else
        {
            throw new java.io.FileNotFoundException(file.getAbsolutePath());
        }
    }

    /**
     * Create all the directories needed to provide the named sub-directory.
     *
     * @throws IOException if a directory cannot be created (for some reason).
     **/
    public static void makeDirectory(String dirname) throws java.io.IOException
    {
        File dir = new File(dirname);

        makeDirectory(dir);
    }

    /**
     * Create all the directories needed to provide the named sub-directory.
     *
     * @throws IOException if a directory cannot be created.
     **/
    public static void makeDirectory(File dir) throws java.io.IOException
    {
        // Nothing is done for null, which getParentFile returns for a bare file name, or for any
        // existing path, even one that is a file.
        if (dir == null || dir.exists()) return;

        boolean ok;
        ok = dir.mkdirs();

        if (!ok)
        {
            throw new java.io.IOException("Unable to create directory : "+dir.getAbsolutePath());
        }
    }

    /**
     * Copys a file from one place to another.
     *
     * @throws IOException if any errors occur.
     */
    public static void copyFile(String src, String dest) throws java.io.IOException
    {
        File srcFile = new File(src);
        File destFile = new File(dest);

        copyFile(srcFile, destFile);
    }

    /**
     * Copys a directory of files from one place to another. The directory and files will be created in the target location.
     * If deleteOnExit is true, each copied file and directory is marked for deletion on exit.
     *
     * @throws IOException if any errors occur.
     */
    public static void copyDir(File srcDir, File destDir, boolean deleteOnExit) throws java.io.IOException
    {
        File[] _fileList = srcDir.listFiles();
        if (_fileList == null)
        {
            throw new java.io.IOException("Unable to list directory : "+srcDir.getAbsolutePath());
        }
        for (int i=0;i<_fileList.length;i++)
        {
            // if Dir then recursively call copyDir again
            if (_fileList[i].isDirectory())
            {
                File _newDir = new File(destDir,_fileList[i].getName());
                // deleteOnExit removes files in reverse order of registration, so each directory
                // is registered before its contents and deleted after them.
                if (deleteOnExit) _newDir.deleteOnExit();
                copyDir(_fileList[i],_newDir, deleteOnExit);
            }
            else
            {
                File _newFile = new File(destDir,_fileList[i].getName());
                if (deleteOnExit) _newFile.deleteOnExit();
                copyFile(_fileList[i],_newFile);
            }
        }
    }

    /**
     * Copy a file from one place to another.
     * Creates the output directory if it does not exist.
     *
     * @param srcFile      the input file
     * @param destFile     the output file
     *
     * @throws IOException Generic IOException
     */
    public static void copyFile(File srcFile, File destFile) throws java.io.IOException
    {
        File destDir = getParentFile(destFile);

        // Creating the parent first lets the copy go into a directory that does not exist yet.
        makeDirectory(destDir);

        java.io.FileInputStream fis = null;
        java.io.FileOutputStream fos = null;
        try
        {
            fis = new java.io.FileInputStream(srcFile);
            fos = new java.io.FileOutputStream(destFile);

            byte[] buf = new byte[COPY_BUFFER_SIZE];
            int i = 0;
            // read returns -1 at end of file. Only the i bytes actually read are written, which
            // matters for the last partial buffer.
            while ((i = fis.read(buf)) != -1)
            {
                fos.write(buf, 0, i);
            }
        }
        finally
        {
            if (fis != null)
            {
                try
                {
                    // Input close errors are ignored, but output flush and close errors still
                    // propagate, since a failed flush can mean lost data.
                    fis.close();
                }
                catch (Exception e)
                {
                    // ignore
                }
            }

            if (fos != null)
            {
                fos.flush();
                fos.close();
            }
        }
    }

    /**
     * Make a copy of a file in a temporary directory, and mark it for deletion on exit.
     *
     * @param file file to copy
     * @param tmpDir directory of where the copy is placed
     *
     * @return temporary file location
     *
     * @throws IOException if the copy cannot be created for some reason.
     */
    public static File makeTempCopy(File file, File tmpDir) throws java.io.IOException
    {
        String filename = file.getName();
        int lastDot = filename.lastIndexOf('.');

        // Extension
        String fileExtn = (lastDot < 0) ? "" : "." + filename.substring(lastDot + 1);

        // Root name needs to be three characters at least
        String tmpFilenameStart = (lastDot < 0) ? filename : filename.substring(0, lastDot);
        // File.createTempFile rejects prefixes shorter than three characters, so "a.txt" becomes
        // prefix "a__" with suffix ".txt".
        while (tmpFilenameStart.length() < 3)
        {
            tmpFilenameStart += "_";
        }

        // Create a temporary file with the same extension
        File tmpFile = File.createTempFile(tmpFilenameStart,
                                           fileExtn,
                                           tmpDir);

        if (logger.isDebugEnabled())
        {
            logger.debug("makeTempCopy: original=" + file + " copy=" + tmpFile);
        }

        // Copy file contents to temp file
        copyFile(file, tmpFile);

        // Mark temporary file for removal on exit
        tmpFile.deleteOnExit();

        return tmpFile;
    }

    public static String readText(File file) throws java.io.IOException
    {
        java.io.FileReader fr = null;
        java.io.BufferedReader br = null;
        // The initial capacity is the file length in bytes, which only approximates the number of
        // characters.
        StringBuffer strBuff = new StringBuffer((int) file.length());
        char[] buff = new char[1024];
        try
        {
            // FileReader decodes with the platform default charset.
            fr = new java.io.FileReader(file);
            br = new java.io.BufferedReader(fr, 8192);

            int dataLen = br.read(buff);

            // read returns -1 at end of file. The loop also stops on 0, which cannot occur with a
            // non-empty buffer.
            while (dataLen > 0)
            {
                strBuff.append(buff, 0, dataLen);
                dataLen = br.read(buff);
            }
        }
        finally
        {
            if (fr != null)
            {
                try
                {
                    // Closing the FileReader releases the file; the BufferedReader holds no other
                    // resource.
                    fr.close();
                }
                catch (Exception e)
                {
                    // ignore
                }
            }
        }

        String result = strBuff.toString();

        // The whole text is logged at debug level, however large it is.
        if (logger.isDebugEnabled())
        {
            logger.debug("readText: file=" + file + " text=[" + result + "]");
        }

        return result;
    }

    /**
     * Write a string into a file.
     * @throws java.io.IOException if an error occurs.
     * @throws NullPointerException if aText param is null.
     */
    public static void writeText(String aText, File aDestinationFile) throws java.io.IOException
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("writeText: file=" + aDestinationFile + " text=[" + aText + "]");
        }

        FileWriter fw = null;
        try
        {
            // FileWriter without append truncates an existing file. Null text throws
            // NullPointerException from write.
            fw = new FileWriter(aDestinationFile);
            fw.write(aText);
            fw.flush();
        }
        finally
        {
            if (fw != null)
            {
                // close is outside any catch, so a close failure propagates.
                fw.close();
            }
        }
    }

    public static void writeBytes(byte[] bytes, File aDestinationFile) throws java.io.IOException
    {
        FileOutputStream _fos = null;

        try
        {
            // An existing file is truncated.
            _fos = new FileOutputStream(aDestinationFile);
            _fos.write(bytes);
            _fos.flush();
        }
        finally
        {
            if (_fos != null)
            {
                _fos.close();
            }
        }
    }

    /**
     *
     * @pre aSourceStream != null
     *
     **/
    public static void writeStream(java.io.InputStream aSourceStream, File aDestinationFile) throws java.io.IOException
    {
        FileOutputStream _fos = null;
        try
        {
            _fos = new java.io.FileOutputStream(aDestinationFile);

            byte[] _buf = new byte[COPY_BUFFER_SIZE];
            int i = 0;

            // A read of 0 bytes continues the loop; only -1 ends it. The source stream is left
            // open for the caller.
            while ((i = aSourceStream.read(_buf)) >= 0)
            {
                _fos.write(_buf, 0, i);
            }

            _fos.flush();
        }
        finally
        {
            if (_fos != null)
            {
                _fos.close();
            }
        }

    }

    /**
     * Make a file absolute, collapsing "/./" segments, removing a trailing "/."
     * and a leading "./", and upper-casing a lower-case Windows drive letter.
     */
    public static File makeAbsolute(File f)
    {
        String fileName = f.getAbsolutePath();
        String slashDotSlash =
            File.separator + "." + File.separator;
        String slashDot = File.separator + ".";
        String dotSlash = "." + File.separator;

        // Collapse "/./" segments to "/"
        int pos;
        while ( (pos = fileName.indexOf(slashDotSlash)) != -1)
        {
            // The +3 here, and the -2 and 2 below, are the lengths of these markers with a
            // one-character separator. Example: "/a/./b/." becomes "/a/b/." and then "/a/b".
            fileName = fileName.substring(0, pos) +
                fileName.substring(pos + 3);
        }

        // Remove a trailing "/."
        if (fileName.endsWith(slashDot))
        {
            fileName = fileName.substring(0, fileName.length() - 2);
        }

        // Remove a leading "./"
        if (fileName.startsWith(dotSlash))
        {
            fileName = fileName.substring(2);
        }

        // Convert Windows drive letter to upper case.
        // eg to "C:\..."
        if ( (fileName.length() > 2) && (fileName.charAt(1) == ':'))
        {
            // Example: "c:\x" becomes "C:\x". A bare "c:" is left alone because the length must
            // exceed 2.
            if ( Character.isLetter(fileName.charAt(0)) &&
               !Character.isUpperCase(fileName.charAt(0)))
            {
                fileName = Character.toUpperCase(fileName.charAt(0)) +
                    fileName.substring(1);
            }
        }


        return new File(fileName);
    }

    /**
     *  Are two File object pointing to the same file object?
     *
     *  Absolute paths are compared.
     *
     *  @return whether both files refer to the same thing.
     */
    public static boolean isSameFile(File file1, File file2)
    {
        String fileName1 = makeAbsolute(file1).getAbsolutePath();
        String fileName2 = makeAbsolute(file2).getAbsolutePath();

        if (logger.isDebugEnabled())
        {
            logger.debug("Comparing:\n" + "file1=" + fileName1 + "\n" + "file2=" + fileName2);
        }

        // This is a plain string comparison: symbolic links and ".." segments are not resolved,
        // and case matters except for the drive letter.
        return fileName1.equals(fileName2);
    }

    private static final Logger logger = LogControl.getLogger(FileUtils.class);

    public static final File getParentFile(File f)
    {
        String parent = f.getParent();

        // A file with no parent, such as new File("a.txt"), gives null rather than the current
        // directory.
        if (parent == null) return null;

        return new File(f.getParent());
    }

    /**
     * Get the url for this file.
     *
     * @return the file url, or null if it cannot be formed.
     */
    public static java.net.URL makeFileURL(File file)
    {
        try
        {
            // The URL is rebuilt from its external form, and a MalformedURLException yields null
            // rather than an exception.
            String fileUrlStr = file.toURL().toExternalForm();
            java.net.URL fileUrl = new java.net.URL(fileUrlStr);

            if (logger.isDebugEnabled())
            {
                logger.debug("File=" + file.getAbsolutePath() + " -> URL=" + fileUrl);
            }

            return fileUrl;
        }
        catch (java.net.MalformedURLException mue)
        {
            return null;
        }
    }

    /**
     * Clean up a directory and possibly delete sub-directories.
     *
     * The given directory itself is not deleted.
     *
     * @param dir the start directory.
     *
     * @param recurse process sub-directories if true
     *
     * @param warn issue a warning if a file could not be deleted.
     *
     * @return <code>true</code> if all files and sub-directories were deleted,
     *         <code>false</code> if the directory does not exist.
     *
     * @throws java.io.IOException if an unexected error occurs.
     **/
    public static boolean cleanDirectory(File dir, boolean recurse, boolean warn) throws java.io.IOException
    {
        if (!dir.exists())
        {
            return false;
        }

        String[] list = dir.list();
        boolean allOk = true;

        // Bottom up sub-dir deletion
        for (int i = 0; i < list.length; i++)
        {
            File f = new File(dir, list[i]);
            if (f.isDirectory())
            {
                // Without recurse, sub-directories are left in place and do not affect the result.
                if (recurse)
                {
                    // A sub-directory is emptied before it is deleted, since File.delete fails on
                    // a non-empty directory.
                    boolean ok = cleanDirectory(f, recurse, warn);

                    if (!ok)
                    {
                        allOk = false;
                    }
                    else if (!removeFile(f, true))
                    {
                        allOk = false;
                    }
                }
            }
            else
            {
                boolean ok = removeFile(f, warn);

                if (!ok) allOk = false;
            }
        }

        return allOk;
    }

    /**
     * Delete a file or directory.
     *
     * @param f the file or directory
     *
     * @param warnLog issue a warning if a file or directory could not be deleted.
     *
     * @return whether the deletion succeeded.
     **/
    public static boolean removeFile(File f, boolean warnLog)
    {
        // delete returns false rather than throwing, including for a directory that still has
        // entries.
        boolean ok = f.delete();

        if (!ok && warnLog)
        {
            // isDirectory is checked after the failed delete, so it reflects the path as it still
            // exists.
            logger.warning("Unable to delete " + (f.isDirectory() ? "directory " : "file ") + f.getAbsolutePath());
        }

        return ok;
    }
}
