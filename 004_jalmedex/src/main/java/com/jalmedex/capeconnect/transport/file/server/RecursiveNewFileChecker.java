package com.jalmedex.capeconnect.transport.file.server;

import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * Checks for new files.  Maintains a list of current files so that the 
 * set difference between the current list and the new list determine which
 * files are new since the last check.
 *
 * To reset the list, use the resetFileList() method.
 */
public class RecursiveNewFileChecker
{
    protected static final int DEFAULT_LIST_CAPACITY = 100;
    
    private static final Logger logger =
        LogControl.getLogger (RecursiveNewFileChecker.class);

    private static final I18NHelper resources = 
        I18NHelper.getInstance(RecursiveNewFileChecker.class);
    
    private File rootDirectory;
    private FilenameFilter filenameFilter;
    private List currentFiles;
    
    public RecursiveNewFileChecker(
        File rootDirectory, 
        FilenameFilter filenameFilter)
        throws TransportException
    {
        super();
        this.rootDirectory = rootDirectory;
        this.filenameFilter = filenameFilter;
        if (!rootDirectory.isDirectory())
        {
            throw new TransportException (
                resources.msg("filechecker.error.directory.not_directory", 
                    rootDirectory.getAbsolutePath())
                );
        }
    }

    /**
     * Initiates a scan to find those new files in the root directory since
     * the last call to the method.
     */
    public List getNewFiles()
        throws TransportException
    {
        // The previous scan's size is the best guess for this one; before any scan, or after a
        // reset, it is 100.
        int capacity = currentFiles == null 
            ? DEFAULT_LIST_CAPACITY
            : currentFiles.size();
            
        List newFiles = new ArrayList (capacity);
        
        // Scan for all files
        scanForFiles (newFiles);

        // Now identify those new files since the last call and update
        // the current list to match this one
        newFiles = updateFilesList (newFiles);
        
        return newFiles;
    }

    /**
     * Resets the list.  Subsequent calls to <code>getNewFiles()</code>
     * will identify all files in the directory.
     */
    public void resetFileList()
    {
        if (currentFiles != null)
        {
            currentFiles.clear();
        }
        currentFiles = null;
    }

    /**
     * Marks the given file as new if it has been seen previously in this
     * directory.  That is, subsequent calls to <code>getNewFiles</code>
     * will include the given file in the list of new files if they have
     * previously been reported as not new.
     *
     * @param file  A file.  If the file is not present in the list of 
     *              known files, does nothing. 
     */
    public synchronized void markFileAsNew (File file)
    {
        if (currentFiles != null)
        {
            // Removal also matches by pathname; an unknown file, or no list yet, leaves nothing to
            // do.
            currentFiles.remove (file);
        }
    }

    /**
     * Finds new files in the configured root directory, adding them
     * File objects to the given list. 
     */
    private void scanForFiles(List list)
        throws TransportException
    {
        File [] rootFiles = rootDirectory.listFiles();
        // listFiles gives null when the directory is missing or unreadable. The empty result then
        // becomes the current list, so every file is reported again once the directory returns.
        if (rootFiles == null)
        {
            logger.warning (resources.msg("FileChecker.warn.input.dir.nonexistent",
                rootDirectory.getAbsolutePath()));
            return;
        }

        final int listLength = rootFiles.length;
        
        for (int i = 0; i < listLength; i++)
        {
            File testFile = rootFiles[i];
            
            if (testFile.isDirectory())
            {
                // A fresh checker has no history, so it returns every accepted file in the
                // subtree. Only the root instance's list records what has been seen.
                RecursiveNewFileChecker subDirChecker = 
                    new RecursiveNewFileChecker (testFile, filenameFilter);
                list.addAll (subDirChecker.getNewFiles());
            }
            else
            {
                // The filter applies only to files; every subdirectory is descended regardless.
                if (filenameFilter.accept (
                    testFile.getParentFile(), testFile.getName()))
                {
                    list.add (testFile);
                }
            }
        }
    }

    /**
     * Takes the newly scanned list of files and compares it to the previously
     * scanned list.  This sets the new list and returns those files not
     * found in the previously scanned list.
     *
     * @param latestFiles The newly scanned list of files.
     *
     * @return A subset of those files in the given list that are not
     *         stored in the recorded list. 
     */
    private synchronized List updateFilesList (List latestFiles)
    {
        // Shares the instance lock with markFileAsNew, so a mark cannot land between the
        // membership checks and the list swap.
        List newFiles = new ArrayList();
        
        for (int i = 0 ; i < latestFiles.size(); i++)
        {
            File testFile = (File) latestFiles.get (i);
            
            // Membership uses File.equals on the pathname. A file rewritten under the same name
            // between scans is not reported, while a renamed file shows up as new. With no
            // previous list, every file is new.
            if (currentFiles == null || !currentFiles.contains (testFile))
            {
                newFiles.add (testFile);
            }
        }
        
        // Make the latest files list the current list
        currentFiles = latestFiles;
        
        return newFiles;
    }
}
