package com.jalmedex.logger;

/**
 * Static logging calls of the older code, written to the logger named "Log".
 */
public final class Log {

    private static final Logger logger = LogControl.getLogger("Log");

    private Log() {
    }

    /** Logs a message that stops the current operation. */
    public static void critical(String message) {
        logger.fatal(message);
    }

    public static void debug(String message) {
        logger.debug(message);
    }

    /** Logs a debug message under a module name. */
    public static void debug(String module, String message) {
        logger.debug(module + ": " + message);
    }

    /** Logs a trace message, written at debug level. */
    public static void trace(String message) {
        logger.debug(message);
    }

    /**
     * Logs an exception.
     * @param stackTrace whether the stack trace goes to the log too
     */
    public static void exception(Throwable t, String message, boolean stackTrace) {
        if (stackTrace) {
            logger.error(message, t);
        } else {
            logger.error(message + ": " + t);
        }
    }
}
