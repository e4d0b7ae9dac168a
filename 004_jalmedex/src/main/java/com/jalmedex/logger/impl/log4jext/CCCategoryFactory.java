/*
 * Builds CCCategory loggers for log4j and gives each one the factory's process name when it is
 * created, so changing the factory's name later affects only loggers made afterwards.
 */
package com.jalmedex.logger.impl.log4jext;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerFactory;

/**
 * Factory for Category objects.
 */
public class CCCategoryFactory implements LoggerFactory {
    private String processName;

    public CCCategoryFactory() {
        this("");
    }

    public CCCategoryFactory(String aProcessName) {
        setProcessName(aProcessName);
    }

    public Logger makeNewLoggerInstance(String name) {
        CCCategory logger = new CCCategory(name);

        logger.setProcessName(this.processName);
        return logger;
    }

    public String getProcessName() {
        return this.processName;
    }

    public void setProcessName(String aProcessName) {
        // A null name is stored as empty, so makeNewLoggerInstance never hands null to a new
        // logger.
        this.processName = aProcessName == null ? "" : aProcessName;
    }
}
