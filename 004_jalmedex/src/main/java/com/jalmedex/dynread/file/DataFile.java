package com.jalmedex.dynread.file;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.ConfigFileFinder;
import com.jalmedex.utils.assertion.Assert;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Abstract class for dynamically loaded data file.
 */
public abstract class DataFile {

    protected final Logger logger = LogControl.getLogger(getClass());

    private boolean dynamicRead = true;

    private File dataFile;

    private long dataFileLastModTime;

    private boolean warnIfNoDataFile = true;

    /** Constructor. Throws FileNotFoundException if the config file cannot be found. */
    public DataFile(String filename, boolean dynamicRead) throws IOException {
        this((File)null, dynamicRead);
        File file = ConfigFileFinder.findConfigFile(filename);
        if (file == null) {
            throw new FileNotFoundException(filename);
        }
        setDataFile(file);
    }

    /** Constructor. dataFile may be null */
    public DataFile(File dataFile, boolean dynamicRead) {
        this.dynamicRead = dynamicRead;
        if (dataFile != null) {
            setDataFile(dataFile);
        }
    }
    
    /* Whether to warn (Loglevel WARNING) if no data file available */
    public boolean getWarnIfNoDataFile() {
        return warnIfNoDataFile;
    }
    
    /* Whether to warn (Loglevel WARNING) if no data file available */
    public void setWarnIfNoDataFile(boolean warnIfNoDataFile) {
        this.warnIfNoDataFile = warnIfNoDataFile;
    }

    public File getDataFile() {
        return dataFile;
    }

    public void setDataFile(File dataFile) {
        this.dataFile = dataFile;
        if (dataFile == null) {
            throw new NullPointerException("dataFile must not be null");
        }
    }

    public long getDataFileLastModTime() {
        return dataFileLastModTime;
    }

    /** 
     * Determine if file has not been read yet or changed since the last read.
     * If dynamicRead is false, this *does not check for changes* => assumes data already loaded
     */
    public synchronized boolean needsReload() {
        boolean needsReload;
        long lastMod = 0; // only initialised if needed
        if (dataFileLastModTime == 0) {
            needsReload = true;
        } else {
            if (dynamicRead) {
                lastMod = dataFile.lastModified();
                if (lastMod > dataFileLastModTime) {
                    needsReload = true;
                } else {
                    needsReload = false;
                }
            } else {
                // if dynamic reading turned off, assume data already loaded
                needsReload = false;
            }
        }
        
        if (logger.isDebugEnabled()) {
            logger.debug("file=" + dataFile + " dataFileLastModTime=" + dataFileLastModTime
                    + " lastMod=" + lastMod + " needsReload=" + needsReload);
        }
        
        return needsReload;
    }

    /**
     * Synchronise data with file. Loads the data only if necessary, which may 
     * involve reading the data file.
     */
    protected synchronized void syncData() throws IOException {
        if (dataFile == null) {
            if (warnIfNoDataFile || logger.isDebugEnabled()) {
                logger.warning("No data file specified to sync!");
            }
            return;
        }
        
        if (needsReload()) {
            reloadData();
        }
    }
    
    /**
     * Reload data from file now, regardless of timestamp
     */
    public synchronized void reloadData() throws IOException {

        Assert.PreCondition(dataFile != null);
        
        long lastMod = dataFileLastModTime;
        long newLastMod = dataFile.lastModified();
        readData(dataFile);
        dataFileLastModTime = newLastMod;
        if (lastMod == 0) {
            logger.info("Loaded data file " + dataFile);
        } else {
            logger.info("Reloaded " + dataFile + " - file change detected");
        }       
    }

    protected abstract void readData(File dataFile) throws IOException;
}
