package com.jalmedex.dynread.file;

import com.jalmedex.utils.ConfigFileFinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Dynamic reading of a .properties file.
 */
public class DynPropertiesFile extends DataFile {

    private Properties data = new Properties();

    /**
     * Constructor for dynamic properties file.
     * 
     * @param filename the name of the properties file
     * @throws IOException
     */
    public DynPropertiesFile(String filename) throws IOException {
        this(filename, true);
    }

    public DynPropertiesFile(File propertiesDataFile) {
        this(propertiesDataFile, true);
    }
    
    public DynPropertiesFile(String filename, boolean dynamicRead) throws IOException {
        super(filename, dynamicRead);
    }

    public DynPropertiesFile(File dataFile, boolean dynamicRead) {
        super(dataFile, dynamicRead);
    }
    
    public Properties getPropertiesData() throws IOException {
        syncData();
        return data;
    }
    
    protected void readData(File dataFile) throws IOException {
        if (dataFile != null) {
            data = ConfigFileFinder.loadProperties(dataFile);
        }
    }

    public String getProperty(String key) throws IOException {
        syncData();  // ensure dynamic refresh checks performed
        return data.getProperty(key);
    }
    
    public synchronized void setProperty(String key, String value)
            throws IOException {
        if (getDataFile().exists()) syncData();  // load current file contents before modifying
        data.setProperty(key, value);
        saveProperties();
        syncData();  // will cause dynamic refresh check against last modified time of file and reload data if necessary
    }

    private void saveProperties() throws IOException {
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(getDataFile());
            data.store(fout, null);
        } finally {
            if (fout != null) {
                fout.close();
            }
        }
    }
}
