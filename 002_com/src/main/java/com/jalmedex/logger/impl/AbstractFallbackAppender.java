package com.jalmedex.logger.impl;

import org.apache.log4j.Appender;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.ErrorCode;
import org.apache.log4j.spi.LoggingEvent;

/**
 * A log4j appender whose subclasses deliver events somewhere that may fail (a remote service).
 * An event that cannot be delivered goes to the fallback appender, when one is set, and the
 * failure is reported through the appender's error handler.
 */
public abstract class AbstractFallbackAppender extends AppenderSkeleton {

    private Appender fallbackAppender;

    /** Delivers one event. */
    public abstract void appendImpl(Object event) throws Exception;

    public void setFallbackAppender(Appender fallbackAppender) {
        this.fallbackAppender = fallbackAppender;
    }

    public Appender getFallbackAppender() {
        return fallbackAppender;
    }

    protected void append(LoggingEvent event) {
        try {
            appendImpl(event);
        } catch (Exception e) {
            if (fallbackAppender != null) {
                fallbackAppender.doAppend(event);
            }
            errorHandler.error("appender " + getName() + " failed to deliver an event", e, ErrorCode.WRITE_FAILURE, event);
        }
    }

    public boolean requiresLayout() {
        return false;
    }

    public void close() {
        closed = true;
    }
}
