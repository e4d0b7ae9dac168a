package com.jalmedex.capeconnect.server;

import javax.xml.namespace.QName;

/**
 * Stores server configuration.
 *
 */
public final class ServerConfig
{
    /**
     * The ConfigStore ID for the server configuration.
     */
    public static final String STORE_ID = "ServerConfig";

    /**
     * The root element of server configuration in the backing store.
     */
    public static final QName STORE_ROOT = new QName(
        "http://www.jalmedex.com/capeconnect/40/config",
        "CapeConnect");
    
    /**
     * Defaults to true, so the hook is installed unless the stored configuration turns it off.
     */
    private boolean addShutdownHook = true;
    
    /**
     * The temporary working directory.
     */
    private String tempDir;

    /**
     * Both string fields start as "" rather than null because hashCode and equals call methods on
     * them; setting either to null makes those calls throw.
     */
    private String licensesDir = "";

    /**
     * Create a ServerConfig with an empty temporary working directory.
     */
    public ServerConfig()
    {
        tempDir = "";
    }

    /**
     * Get the current temporary working directory.
     *
     * @return the current temporary working directory.
     */
    public String getTempDir()
    {
        return tempDir;
    }

    /**
     * Set the temporary working directory.
     *
     * @param tempDir the temporary working directory.
     */
    public void setTempDir(String tempDir)
    {
        this.tempDir = tempDir;
    }


    /**
     * Get the add shutdown hook flag.
     */
    public boolean addShutdownHook()
    {
        return addShutdownHook;
    }

    /**
     * Set the add shutdown hook flag.
     * 
     * @param addShutdownHookFlag if this flag is true, a shutdown hook will be installed for this server.
     */
    public void setAddShutdownHook(boolean addShutdownHookFlag)
    {
        this.addShutdownHook = addShutdownHookFlag;
    }

    /**
     * Return the licenses directory. The licenses directory is used to look for license
     * files.
     */
    public String getLicensesDir()
    {
        return licensesDir;
    }

    /**
     * Set the licensesDir. See <code>getLicensesDir()</code> for a description of the
     * licensesDir.
     * 
     * @param aLicensesDir the new licenses directory.
     */
    public void setLicensesDir(String aLicensesDir)
    {
        licensesDir = aLicensesDir;
    }

    public int hashCode()
    {
        // Combines the same three fields that equals compares, keeping the two consistent.
        return licensesDir.hashCode() ^ tempDir.hashCode() ^ new Boolean(addShutdownHook).hashCode(); 
    }
    
    public boolean equals(Object obj)
    {
        // Null or any other type compares unequal.
        if(obj instanceof ServerConfig)
        {
            ServerConfig _other = (ServerConfig)obj;
            return licensesDir.equals(_other.licensesDir) &&
                   tempDir.equals(_other.tempDir) &&
                   addShutdownHook == _other.addShutdownHook;
            
        }
        return false;
    }
}
