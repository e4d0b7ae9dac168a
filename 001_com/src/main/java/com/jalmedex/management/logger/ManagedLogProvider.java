package com.jalmedex.management.logger;

import com.jalmedex.logger.Logger;
import com.jalmedex.logger.impl.DelegatingLogger;
import com.jalmedex.logger.impl.Log4JProvider;
import com.jalmedex.resource.CCResourceBundle;
import com.jalmedex.resource.ResourceKey;

/**
 * Log provider that logs through log4j, as Log4JProvider does, and counts the warnings and
 * errors written through its loggers, so a monitor agent can publish the counts.
 * <p>
 * LogControl creates it while the logging system itself starts, so it must not use a logger
 * or the monitoring classes when it is built.
 */
public class ManagedLogProvider extends Log4JProvider {

    private static ManagedLogProvider instance;

    private int warningCount;

    private int errorCount;

    public ManagedLogProvider() {
        super();
        instance = this;
    }

    /**
     * Returns the provider LogControl created, or null when logging does not go through it.
     */
    public static ManagedLogProvider getInstance() {
        return instance;
    }

    public Logger createNewLogger(String logName) {
        return new ManagedLogger(super.createNewLogger(logName));
    }

    /**
     * @return the number of warnings logged.
     */
    public synchronized int getWarningCount() {
        return warningCount;
    }

    /**
     * @return the number of errors, fatal ones included, logged.
     */
    public synchronized int getErrorCount() {
        return errorCount;
    }

    synchronized void countWarning() {
        warningCount++;
    }

    synchronized void countError() {
        errorCount++;
    }

    private class ManagedLogger extends DelegatingLogger {
        ManagedLogger(Logger aDelegate) {
            super(aDelegate);
        }

        public void warning(CCResourceBundle bundle, ResourceKey key, Object[] args) {
            countWarning();
            super.warning(bundle, key, args);
        }

        public void warning(CCResourceBundle bundle, ResourceKey key, Object[] args, Throwable t) {
            countWarning();
            super.warning(bundle, key, args, t);
        }

        public void warning(String message) {
            countWarning();
            super.warning(message);
        }

        public void warning(String message, Throwable t) {
            countWarning();
            super.warning(message, t);
        }

        public void error(CCResourceBundle bundle, ResourceKey key, Object[] args) {
            countError();
            super.error(bundle, key, args);
        }

        public void error(CCResourceBundle bundle, ResourceKey key, Object[] args, Throwable t) {
            countError();
            super.error(bundle, key, args, t);
        }

        public void error(String message) {
            countError();
            super.error(message);
        }

        public void error(String message, Throwable t) {
            countError();
            super.error(message, t);
        }

        public void fatal(CCResourceBundle bundle, ResourceKey key, Object[] args) {
            countError();
            super.fatal(bundle, key, args);
        }

        public void fatal(CCResourceBundle bundle, ResourceKey key, Object[] args, Throwable t) {
            countError();
            super.fatal(bundle, key, args, t);
        }

        public void fatal(String message) {
            countError();
            super.fatal(message);
        }

        public void fatal(String message, Throwable t) {
            countError();
            super.fatal(message, t);
        }
    }
}
