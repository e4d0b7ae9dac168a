package com.jalmedex.capeconnect.deployer;

import com.jalmedex.capeconnect.api.deploy.DeploymentService;
import com.jalmedex.capeconnect.api.exception.CCException;
import com.jalmedex.capeconnect.deployer.impl.DeploymentServiceImpl;
import com.jalmedex.capeconnect.wsmanager.WebServiceManager;
import com.jalmedex.dynread.dirscan.DirScanEventListener;
import com.jalmedex.dynread.dirscan.DirScanner;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.orbware.config.Config;

import java.io.File;

/**
 * Daemon that manages deployment of Web Services.
 */
public class DeployerDaemon {
    /** Our Logger. */
    private static final Logger logger = LogControl.getLogger(DeployerDaemon.class);

    // System Config directives ---------------------------------------------

    /** Location of WSAR directory. */
    private static final String CFG_WSAR_DIR = "capeconnect/deployer/wsar-directory";
    /** Whether hot-deploy of WSARs is enabled. */
    private static final String CFG_HOT_ENABLED = "capeconnect/deployer/wsar-hot-deploy/enabled";
    /** how often to scan for changes */
    private static final String CFG_HOT_INTERVAL = "capeconnect/deployer/wsar-hot-deploy/check-interval-secs";
    /** Default interval for CFG_HOT_INTERVAL */
    private static final int HOT_INTERVAL_DEFAULT = 2;

    // Variables -------------------------------------------------------------

    /** Directory to scan for WSAR files. */
    private static File wsarDir;
    /** Whether hot-deploy is enabled. */
    private static boolean hotEnabled;
    /** Interval for wsar scans. */
    private static int hotInterval;

    /** Deployment Service that does all the work. */
    private DeploymentService deploymentService;
    /** Directory Scanner to look for WSAR files. */
    private DirScanner dirScanner;

    /**
     * Created and started once per JVM by startInstance; the constructor stays public, so other
     * daemons can still be built directly.
     */
    private static DeployerDaemon instance;

    /**
     * Synchronized so that concurrent callers cannot create or start two daemons.
     */
    public static synchronized void startInstance() {
        if (instance == null) {
            WebServiceManager _wsm = WebServiceManager.getInstance();
            instance = new DeployerDaemon(_wsm);
            instance.startWork();
        }
    }

    // Public Methods ---------------------------------------------------------

    /**
     * Create the daemon with the WebServiceManager.
     *
     * @param aWebServiceManager WebServiceManager used by the Deploy Service.
     */
    public DeployerDaemon(WebServiceManager aWebServiceManager) {
        // Config is static and read only once. If the directory does not exist, readConfig still
        // leaves wsarDir set, with hot-deploy off and interval 0.
        if (wsarDir == null) {
            readConfig();
        }

        try {
            deploymentService = new DeploymentServiceImpl(aWebServiceManager);
        } catch (Exception ex) {
            logger.error("Creating DeploymentService", ex);
            // With this fallback, every WSAR is still deleted by invokeDeploymentService even
            // though nothing is deployed.
            deploymentService = new DeploymentService() {
                    public void deployWebService(String aWsarFileName,
                                                 boolean overwriteDeployment
                                                 )
                        throws CCException {
                        logger.error("Deployment Service not available to deploy " + aWsarFileName);
                    }
                };
        }
    }

    /**
     * Start the daemon, and execute any on-start deployments.
     */
    public synchronized void startWork() {
        // Calling this again while a scanner exists does nothing, so the startup scan runs only
        // once.
        if (dirScanner == null) {
            // new and changed WSAR files are both deployed
            dirScanner = new DirScanner(new DirScanEventListener() {
                    public void newFile(DirScanner dirScanner, File file) {
                        invokeDeploymentService(file);
                    }

                    public void changedFile(DirScanner dirScanner, File file) {
                        invokeDeploymentService(file);
                    }

                    public void deletedFile(DirScanner dirScanner, File file) {
                        // only recursive scanners report deletions; this one is not recursive
                    }
                },
                wsarDir,
                hotInterval,
                ".wsar"
                );

            // force an initial run through the detector before we start the thread
            // synchronous scan to deploy existing connectors
            File[] _wsars = dirScanner.scan();
            // Files already present are deployed and deleted before any background thread exists.
            for (int i=0; i<_wsars.length; i++) {
                invokeDeploymentService(_wsars[i]);
            }

            // start the background detection thread
            if (hotEnabled) {
                // Without hot-deploy, only the single startup scan above ever runs.
                dirScanner.start();
                logger.info("started");
            }
        }
    }

    /**
     * Stop the WSAR detection thread.
     */
    public synchronized void stop() {
        // When hot-deploy is off the scanner is kept, so a later startWork will not rescan.
        if (hotEnabled) {
            if (dirScanner != null) {
                dirScanner.close();
                dirScanner = null;
            }
        }
    }

    // Private Methods ---------------------------------------------------------

    /**
     * Invoke the Deploy Service with the given WSAR file and then remove the
     * file regardless of the Deploy Service results.
     *
     * @param   aWsarFile    WSAR to deploy.
     */
    private void invokeDeploymentService(File aWsarFile) {
        if (aWsarFile == null) {
            logger.warning("requested to deploy null WSAR");
            return;
        }
        String _fileName = aWsarFile.getAbsolutePath();

        try {
            logger.info("Deploying WSAR : " + _fileName);
            // true overwrites an existing deployment, so a changed WSAR replaces the earlier one.
            deploymentService.deployWebService(_fileName, true);
        } catch (Exception ex) {
            logger.error("Deploying WSAR : " + _fileName, ex);
        }
        // we have to make sure the file is deleted otherwise
        // it will be deployed everytime the daemon re-reads the directory.
        finally {
            // The file may already be gone; deletion runs whether deployment succeeded or threw.
            if (aWsarFile.exists()) {
                boolean _deleted = aWsarFile.delete();
                if (!_deleted) {
                    logger.warning("Could not delete WSAR : " + _fileName);
                }
            }
        }
    }

    /**
     * Read System Config values for this Daemon.
     */
    private static void readConfig() {
        if (wsarDir == null) {
            Config _cfg = Config.getSystemConfig(2);
            String _wsarDir = _cfg.getString(CFG_WSAR_DIR, false);
            // A missing entry becomes an empty path and goes through the same existence check.
            wsarDir = new File(_wsarDir == null ? "" : _wsarDir);
            if (! wsarDir.exists()) {
                logger.warning("Config entry for Deploy directory " + CFG_WSAR_DIR +
                    " invalid value : '" + wsarDir + "' does not exist");
                return;
            }

            hotEnabled = _cfg.getBoolean(CFG_HOT_ENABLED, true);

            hotInterval = _cfg.getInteger(CFG_HOT_INTERVAL, HOT_INTERVAL_DEFAULT);
            // Zero or negative values fall back to the default, e.g. -5 becomes 2.
            if (hotInterval <= 0) {
                logger.warning("Config entry " + CFG_HOT_INTERVAL +
                    " invalid value : " + hotInterval + " - assuming " + HOT_INTERVAL_DEFAULT);
                hotInterval = HOT_INTERVAL_DEFAULT;
            }
        }
    }
}
