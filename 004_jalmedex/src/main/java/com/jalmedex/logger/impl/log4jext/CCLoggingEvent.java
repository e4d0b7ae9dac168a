package com.jalmedex.logger.impl.log4jext;

import org.apache.log4j.Priority;
import org.apache.log4j.spi.LoggingEvent;

/**
 * CCLoggingEvent class is a log4j LoggingEvent
 * with an additional property to hold the process name.
 */
public class CCLoggingEvent extends LoggingEvent {
    private final String processName;

    public CCLoggingEvent(String fqnOfCategoryClass, CCCategory category, Priority priority,
                          Object message, Throwable throwable) {
        super(fqnOfCategoryClass, category, priority, message, throwable);
        // The name is read once, here. A later setProcessName on the category does not change
        // events that are already created or buffered.
        this.processName = category.getProcessName();
    }

    public String getProcessName() {
        return this.processName;
    }
}
