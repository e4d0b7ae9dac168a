/*
 * Serves remote administration requests: license listing, server log text, memory and thread
 * figures with system properties, server time, transport start and stop, and a delayed shutdown.
 * init must run first; it resolves the transport manager and shutdown module from the module
 * registry and may override the static shutdown delay from an init parameter. Transport and
 * shutdown calls fail with ManagementServiceException when their module was not found at init. The
 * log file location is found lazily on the first read that locates it, then reused.
 */
package com.jalmedex.capeconnect.services.manage;

import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.application.config.ApplicationState;
import com.jalmedex.capeconnect.module.ModuleRegistry;
import com.jalmedex.capeconnect.server.ShutdownModule;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.manager.TransportManager;
import com.jalmedex.licensing.License;
import com.jalmedex.licensing.LicenseManager;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringNameValueMapAdapter;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.xml.utils.XmlUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.Properties;

import javax.xml.rpc.ServiceException;
import javax.xml.rpc.server.ServiceLifecycle;

import org.apache.log4j.Category;
import org.apache.log4j.FileAppender;

/**
 * Implementation of the {@link ManagementService}
 */
public class ManagementServiceImpl implements ManagementService, ServiceLifecycle {
    // constants
    private static final Logger logger = LogControl.getLogger(ManagementService.class);
    private static final I18NHelper resources = I18NHelper.getInstance(ManagementService.class);
    private static final String PROP_TRANSPORTMGR_NAME = "transportmgr.module.name";
    /**
     * Init parameter giving the shutdown delay in milliseconds as a decimal string.
     */
    private static final String PROP_SHUTDOWN_DELAY = "shutdown.delay.milliseconds";
    private static final long ONE_SECOND_IN_MILLISECONDS = 1000;
    private static final long DEFAULT_SHUTDOWN_DELAY_MILLIS = 2000;
    /**
     * Static and non-final, so a delay parsed by any instance's init applies to every instance;
     * the default is two seconds.
     */
    static long SHUTDOWN_DELAY_MILLIS = DEFAULT_SHUTDOWN_DELAY_MILLIS;
    // instance members
    private ModuleRegistry registry;
    private TransportManager transportMgr;
    ShutdownModule shutdownModule;
    /**
     * Set once the first shutdown is scheduled; the synchronized shutdownServer reads and writes
     * it, so later calls do nothing.
     */
    private boolean shuttingDown;
    /**
     * Cached once a lookup finds an existing file; until then every call resolves the path again.
     */
    private File logFile;

    /*
     * Lifecycle methods
     */
    public void init(Object ctx) throws ServiceException {
        ServerApplicationContext aCtx = (ServerApplicationContext) ctx;
        Map params = aCtx.getInitParams();
        this.registry = aCtx.getModuleRegistry();

        // Retrieve values for transport manager
        String transportMgrName = (String) params.get(PROP_TRANSPORTMGR_NAME);
        this.transportMgr = (TransportManager) registry.getModule(transportMgrName);
        if (transportMgr == null)
            logger.warning(resources.msg("managementsvc.error.init.property", transportMgrName, PROP_TRANSPORTMGR_NAME));

        // The shutdown module is looked up under a fixed name, not a configurable one.
        this.shutdownModule = (ShutdownModule) registry.getModule("cc-ShutdownModule");
        if (shutdownModule == null)
            logger.warning(resources.msg("managementsvc.error.init.shutdownmodule", "cc-ShutdownModule"));
        else {
            String shutdownDelay = (String) params.get(PROP_SHUTDOWN_DELAY);
            // When the parameter is absent or empty the current delay is kept; the delay is only
            // read at all when the shutdown module exists.
            if (!StringUtils.isNullOrEmpty(shutdownDelay, true)) {
                try {
                    SHUTDOWN_DELAY_MILLIS = Long.parseLong(shutdownDelay);
                } catch (NumberFormatException numbFormExc) {
                    // A non-numeric value such as "2s" is only logged, leaving the previous delay
                    // in place.
                    logger.warning(resources.msg("managementsvc.warn.invalid.property", PROP_SHUTDOWN_DELAY, shutdownDelay));
                }
            }
        }
    }

    public void destroy() {
    }

    public LicenseInfo[] getLicenseInfo() throws ManagementServiceException {
        // Each License becomes one LicenseInfo in the same order, so an empty license array yields
        // an empty result.
        License licenses[] = LicenseManager.getInstance().getLicenses();
        ArrayList list = new ArrayList();
        for (int i = 0; i < licenses.length; i++) {
            LicenseInfo info = new LicenseInfo(licenses[i].getProductCode(),
                    licenses[i].getSerialNumber(),
                    licenses[i].getLicenseOwner(),
                    licenses[i].getExpirationDateAsString(),
                    licenses[i].getLicenseKey(),
                    licenses[i].getQuantity(),
                    licenses[i].getEnabledIds());
            list.add(info);
        }
        return (LicenseInfo[]) list.toArray(new LicenseInfo[list.size()]);
    }

    public String getLogEntries() throws ManagementServiceException {
        if (logFile == null) {
            String filename = null;
            Category root = Category.getRoot();
            if (root != null) {
                // Only the root category's appender registered under the name FILE is consulted
                // for the log path.
                FileAppender appender = (FileAppender) root.getAppender("FILE");
                if (appender != null) {
                    filename = appender.getFile();
                }
            }
            // Without such an appender or file name, a localized notice is returned as the log
            // text rather than an exception.
            if (filename == null)
                return resources.msg("managementsvc.info.nolog");
            File file = new File(filename);
            if (!file.exists())
                return resources.msg("managementsvc.info.cannot_find_log", file);
            this.logFile = file;
        }

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(logFile));
            StringBuffer buffer = new StringBuffer(2048);
            // Lines are joined with a ~~ marker in place of line breaks, so a log holding lines a
            // and b becomes a~~b~~ before cleaning.
            while (reader.ready()) {
                buffer.append(reader.readLine()).append("~~");
            }
            return XmlUtils.cleanString(buffer.toString());
        } catch (Exception e) {
            // Only the failure's localized message is kept here; the cause is not attached.
            throw new ManagementServiceException(resources.msg("managementsvc.error.logentries", e.getLocalizedMessage()));
        } finally {
            if (reader != null) {
                try {
                    // A failure to close is swallowed so it cannot replace the returned text or
                    // the exception already thrown.
                    reader.close();
                } catch (IOException e) {
                    // ignorable
                }
            }
        }
    }


    public SystemInfo getSystemInfo() throws ManagementServiceException {
        final Runtime runtime = Runtime.getRuntime();
        StringNameValueMapAdapter props = new StringNameValueMapAdapter();
        Properties sysProps = System.getProperties();
        props.setMap(sysProps);
        // Memory figures are in bytes as Runtime reports them at call time; the thread count is an
        // estimate for the calling thread's group.
        return new SystemInfo(runtime.totalMemory(), runtime.freeMemory(), Thread.activeCount(), props);
    }

    public GregorianCalendar ping() {
        return new GregorianCalendar();
    }

    public void changeApplicationState(String appName, ApplicationState newState) throws ManagementServiceException {
        throw new UnsupportedOperationException("TODO");
    }

    public void startTransport(String name) throws ManagementServiceException {
        try {
            // This check sits inside the try, but its ManagementServiceException is not a
            // TransportException, so it passes straight out to the caller.
            if (transportMgr == null)
                throw new ManagementServiceException((resources.msg("managementsvc.error.transportmgr")));
            transportMgr.startTransport(name);
        } catch (TransportException e) {
            // Only the transport error's localized message survives; its cause is dropped, as in
            // stopTransport.
            throw new ManagementServiceException(e.getLocalizedMessage());
        }
    }

    public void stopTransport(String name) throws ManagementServiceException {
        try {
            if (transportMgr == null)
                throw new ManagementServiceException((resources.msg("managementsvc.error.transportmgr")));
            transportMgr.stopTransport(name);
        } catch (TransportException e) {
            throw new ManagementServiceException(e.getLocalizedMessage());
        }
    }

    public synchronized void shutdownServer() throws ManagementServiceException {
        if (shutdownModule == null)
            throw new ManagementServiceException(resources.msg("managementsvc.error.shutdown_unavailable"));
        // Calls after the first scheduling return quietly without starting a second shutdown.
        if (!shuttingDown) {
            // The logged delay is in whole seconds by integer division, so 2500 milliseconds logs
            // as 2.
            logger.info(resources.msg("managementsvc.info.shuttingdown", new Long(SHUTDOWN_DELAY_MILLIS / ONE_SECOND_IN_MILLISECONDS)));
            // create a new thread to shut down the server in a few seconds time
            // this is so that any return messages etc. that need to be sent before
            // the commencement of the shutdown process can be delivered. By asynchronously
            // commencing the shutdown we ensure that the present 'shutdownServer' method
            // completes successfully. This delay is configurable through the setting
            // of the "shutdown.delay.milliseconds" property
            startDelayedShutdown();
            // Set after the thread starts, both under the method's lock, so concurrent callers
            // cannot schedule twice.
            this.shuttingDown = true;
        }
    }

    private void startDelayedShutdown() {
        // The thread sleeps for the static delay, read when it runs, then asks the shutdown module
        // to stop the server.
        Thread shutdownInitiator = new Thread() {
            public void run() {
                try {
                    Thread.sleep(SHUTDOWN_DELAY_MILLIS);
                } catch (InterruptedException exc) {
                    // nothing to do; let's continue to shutdown
                    return;
                } finally {
                    // Because this runs in finally, an interrupt during the sleep cuts the wait
                    // short but still triggers the shutdown.
                    shutdownModule.shutdownServer();
                }
            }
        };
        // As a daemon, this waiting thread does not by itself keep the JVM running.
        shutdownInitiator.setDaemon(true);
        shutdownInitiator.start();
    }

}
