package com.jalmedex.capeconnect.call.corba;

import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.dynread.dirscan.DirScanner;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.io.File;

/**
 * Class FileLister
 * 
 * Purpose: provides mechanism to list the library files in 
 * one directory with a particular suffix
 */

public class FileLister
{
    
    private static final String MODULE = 
        "capeconnect.call-corba.FileLister";

    public static final DebugFlag DEBUG =
        DebugControl.getDebugFlag(MODULE);

    protected static final Logger logger =
        LogControl.getLogger(MODULE);


    /***********************************************************
     * setDirectoryName
     * @param   dirName the directory name
     */
    public void setDirectoryName(String dirName)
    {
        // Changing the directory discards the scanner so the next getFileArray builds one for the
        // new directory.
        dirScanner = null;
        this.dirFile = new File(dirName);
        // A relative name is resolved against the process working directory at the time of this
        // call.
        this.dirName = this.dirFile.getAbsolutePath();    
    }  


    /***********************************************************
     * getDirectoryName
     * @return  the absolute directory name
     */
    public String getDirectoryName()
    {
        return this.dirName;    
    }  


    /***********************************************************
     * getDirectoryFile
     * @return  the directory File
     */
    public File getDirectoryFile()
    {
        return this.dirFile;    
    }  


    /***********************************************************
     * setFileSuffix
     * @param   fileSuffix the file suffix
     */
    public void setFileSuffix(String fileSuffix)
    {
        // Changing the suffix discards the scanner for the same reason as setDirectoryName.
        dirScanner = null;
        this.fileSuffix = fileSuffix;    
    }


    /***********************************************************
     * getFileSuffix
     * @return   the file suffix
     */
    public String getFileSuffix()
    {
        return fileSuffix;
    }


    /***********************************************************
     * getFileArray
     * @return  an array of the files.
     */
    public File[] getFileArray()
    {
        // The scanner is built lazily from the directory and suffix current at this point.
        if (dirScanner == null)
        {
        	dirScanner = new DirScanner(
        			null,
                    getDirectoryFile(), 
                    Integer.MAX_VALUE, 
                    getFileSuffix() );
        }
        // The scanner is kept between calls and reset before each scan.
        dirScanner.reset();
        return dirScanner.scan();
    }

        
/********************************
 *  protected members
 */
    protected String dirName = null;        // directory containing the files
    /**
     * A null suffix is passed through to the scanner unchanged.
     */
    protected String fileSuffix = null;     // file suffix (could be null)
    protected File dirFile = null;           // the directory File
    
/********************************
 *  private members
 */
    private DirScanner dirScanner;
    private static final int ALMOST_FOREVER = Integer.MAX_VALUE;


}
