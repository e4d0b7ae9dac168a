package com.jalmedex.dynread.file;

import com.jalmedex.utils.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Dynamic reading of a text file.
 */
public class DynTextFile extends DataFile {

    private String data;

    /**
     * Constructor for dynamic text file.
     * 
     * @param filename the name of the text file
     * @throws IOException
     */
    public DynTextFile(String filename) throws IOException {
        this(filename, true);
    }

    public DynTextFile(String filename, boolean dynamicRead) throws IOException {
        super(filename, dynamicRead);
    }

    public DynTextFile(File dataFile) {
        this(dataFile, true);
    }

    public DynTextFile(File dataFile, boolean dynamicRead) {
        super(dataFile, dynamicRead);
    }

    public String getTextData() throws IOException {
        syncData();
        return data;
    }
    
    public synchronized void setTextData(String newText) throws IOException {
        // Update in memory
        data = newText;
        
        // Update in file
        FileUtils.writeText(newText, getDataFile());
        
        // Update timestamp of internal copy
        syncData();
    }
    
    protected void readData(File dataFile) throws IOException {
        if (dataFile != null) {
            data = FileUtils.readText(dataFile);
        }
    }
}
