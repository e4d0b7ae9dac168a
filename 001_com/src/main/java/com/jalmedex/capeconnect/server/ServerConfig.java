package com.jalmedex.capeconnect.server;

import com.jalmedex.capeconnect.cluster.config.ClusterConfig;
import com.jalmedex.management.config.MonitorParams;

import javax.xml.namespace.QName;

/**
 * This class defines the configuration of a
 * CapeConnect Server instance.
 *
 */
public final class ServerConfig {

    /**
     * Store ID used when storing the contents of this type.
     */
    public final static String STORE_ID = "ServerConfig";
    
    /**
     * QName of the root element - used when generating an
     * XML form of this type.
     */
    public final static QName STORE_ROOT =
        new QName("http://www.jalmedex.com/capeconnect/40/config",
                  "CapeConnect");

    /**
     * Constructor: Constructs a default ServerConfig instance
     * with an empty temporary directory.
     */
    public ServerConfig() {
    }

    /**
     * Returns the filesystem directory to use for storing temporary
     * files.
     */
    public String getTempDir() {
        // Empty string by default; null only if a caller set null.
        return tempDir;
    }

    /**
     * Set the filesystem directory to use for storing temporary
     * files.
     *
     * @param aTempDir filesystem directory to use as a temporary directory.
     */
    public void setTempDir(String aTempDir) {
        // Accepts null; equals then returns false for this instance.
        this.tempDir = aTempDir;
    }

    /**
     * Query whether or not a shutdown hook (so that the server
     * gets cleanly shutdown if the JVM is shutdown) should be added.
     * If <code>true</code> a shutdown hook shall be added, otherwise
     * not. By default this value is set to <code>true</code>.
     */
    public boolean addShutdownHook() {
        // True unless setAddShutdownHook(false) was called.
        return addShutdownHook;
    }

    /**
     * Set whether or not a shutdown hook (so that the server
     * gets cleanly shutdown if the JVM is shutdown) should be added.
     * If <code>true</code> a shutdown hook shall be added, otherwise
     * not.
     */
        public void setAddShutdownHook(boolean addShutdownHookFlag) {
                this.addShutdownHook = addShutdownHookFlag;
            }

    /**
     * Gets the directory under which there are licensing files.
     * This method returns the licensing directory that was configured.
     * If it was not configured then it returns an empty string.
     *
     * @return licensing directory to use. This may be relative or
     * absolute.
     */
    public String getLicensesDir() {
        // Empty string unless set.
        return licensesDir;
    }

    /**
     * Sets the directory under which there are licensing files.
     *
     * @param aLicensesDir licensing directory to use. This may be relative or
     * absolute.
     */
    public void setLicensesDir(String aLicensesDir) {
        this.licensesDir = aLicensesDir;
    }

    /** Method getClusterConfig.
     * @return ClusterConfig
     */
    public ClusterConfig getClusterConfig() {
        // Null until set; a default instance has no cluster config.
        return clusterConfig;
    }

    /** Method setClusterConfig.
     * @param clusterConfig new config
     */
    public void setClusterConfig(ClusterConfig clusterConfig) {
        this.clusterConfig = clusterConfig;
    }

    public MonitorParams getMonitoringConfig() {
        // Null until set; a default instance has no monitoring config.
        return monitoringConfig;
    }

    /** Method setMonitoringConfig.
     * @param monitoringConfig new MonitoringConfig
     */
    public void setMonitoringConfig(MonitorParams monitoringConfig) {
        this.monitoringConfig = monitoringConfig;
    }
    
    
    // description of the temp dir, this is where working files are stored for modules
    private String tempDir = "";

    /** Defines whether or not to setup a shutdown hook which
     * tries to cleanly shutdown CapeConnect on exit of the JVM in
     * which CapeConnect is running.  By default this is set to
     * <code>true</code>.
     */
    private boolean addShutdownHook = true;

    /** Specifies the directory under which there is to be found
     * licensing details.
     */
    private String licensesDir = "";

    
    /** Configuration for clustering. */
    private ClusterConfig clusterConfig;
    
    /** Configuration for monitoring. */
    private MonitorParams monitoringConfig;


    // Hash code consistent with equals
    public int hashCode() {
        // Fields are combined with XOR and a null field contributes 0; the flag adds Boolean's
        // 1231 for true or 1237 for false.
        return (licensesDir == null ? 0 : licensesDir.hashCode()) ^
            (tempDir == null ? 0 : tempDir.hashCode()) ^
            new Boolean(addShutdownHook).hashCode() ^
            (clusterConfig == null ? 0 : clusterConfig.hashCode()) ^
            (monitoringConfig == null ? 0 : monitoringConfig.hashCode());
    }

    // Convenience method for comparing for equality
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false.
        if (obj instanceof ServerConfig) {
            ServerConfig other = (ServerConfig)obj;
            // Every field must be non-null on this side and equal to the other's; a null field
            // here yields false even when the other's field is also null.
            return
                ((licensesDir != null) &&
                 licensesDir.equals(other.licensesDir)) &&
                ((tempDir != null) &&
                 tempDir.equals(other.tempDir)) &&
                ((addShutdownHook == other.addShutdownHook)) &&
                ((clusterConfig != null) &&
                 clusterConfig.equals(other.getClusterConfig())) &&
                ((monitoringConfig != null) &&
                 monitoringConfig.equals(other.getMonitoringConfig()));
                
        } else {
            return false;
        }
    }

}
